/*
 * Holds one cell of the result navigator grid: a question number, a right-or-wrong marker and an
 * attempt marker, all as Strings.
 */
package com.project.tiseno.oasisdomain.items;

public class TestNavigatorResultGridItem {

    String questionNumber;
    String rightOrWrong;
    /**
     * Only didAttempt is public; outside the package, questionNumber and rightOrWrong are
     * reachable only through their getters and setters.
     */
    public String didAttempt;

    public TestNavigatorResultGridItem(String questionNumber, String rightOrWrong, String didAttempt) {
        this.questionNumber = questionNumber;
        this.rightOrWrong = rightOrWrong;
        this.didAttempt = didAttempt;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getRightOrWrong() {
        return rightOrWrong;
    }

    public void setRightOrWrong(String rightOrWrong) {
        this.rightOrWrong = rightOrWrong;
    }

    public String getDidAttempt() {
        return didAttempt;
    }

    public void setDidAttempt(String didAttempt) {
        this.didAttempt = didAttempt;
    }
}
