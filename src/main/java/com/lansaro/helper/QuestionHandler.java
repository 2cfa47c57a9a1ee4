package com.lansaro.helper;

import java.util.ArrayList;

/**
 * Collects the answers of the registration questions until the registration is sent.
 */
public class QuestionHandler {

    private static QuestionHandler instance;

    public ArrayList<Question> arrayList = new ArrayList<>();

    public static QuestionHandler getInstance() {
        if (instance == null) {
            instance = new QuestionHandler();
        }
        return instance;
    }
}
