package com.lansaro.helper;

import java.util.ArrayList;

/**
 * Collects the answers of the registration questions until the registration is sent. The answer to
 * question N stands at position N - 1; answering a question again replaces its earlier answer.
 */
public class QuestionHandler {

    private static QuestionHandler instance;

    public ArrayList<Question> arrayList = new ArrayList<Question>() {
        @Override
        public boolean add(Question question) {
            int position = Integer.parseInt(question.index) - 1;
            while (size() <= position) {
                super.add(null);
            }
            set(position, question);
            return true;
        }
    };

    public static QuestionHandler getInstance() {
        if (instance == null) {
            instance = new QuestionHandler();
        }
        return instance;
    }
}
