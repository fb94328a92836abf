/*
 * Holds one cell of the test navigator grid: a question number and an attempt marker, both as
 * Strings. The fields are public, so callers may change them directly as well as through the
 * setters.
 */
package com.project.tiseno.oasisdomain.items;

public class TestNavigatorQuestionGridItem {

    public String questionNumber;
    public String didAttempt;

    public TestNavigatorQuestionGridItem(String questionNumber, String didAttempt) {
        this.questionNumber = questionNumber;
        this.didAttempt = didAttempt;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getDidAttempt() {
        return didAttempt;
    }

    public void setDidAttempt(String didAttempt) {
        this.didAttempt = didAttempt;
    }
}
