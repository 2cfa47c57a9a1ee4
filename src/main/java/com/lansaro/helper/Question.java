package com.lansaro.helper;

/**
 * One answered registration question.
 */
public class Question {
    public String index, yesNo, description1, description2, description3;
}
