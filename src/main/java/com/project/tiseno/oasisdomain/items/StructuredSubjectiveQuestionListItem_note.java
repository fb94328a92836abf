package com.project.tiseno.oasisdomain.items;

/**
 * One sub-question of a structured question: question, answer and explanation, each as text plus
 * an image reference. There is no setter for the title, so getQuestionTitle() returns null.
 */
public class StructuredSubjectiveQuestionListItem_note {

    String questionTitle;
    String questionText;
    String questionImg;
    String answerTxt;
    String answerImg;
    String explanationTxt;
    String explanationImg;

    public StructuredSubjectiveQuestionListItem_note(){}

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public void setQuestionImg(String questionImg) {
        this.questionImg = questionImg;
    }

    public String getAnswerTxt() {
        return answerTxt;
    }

    public void setAnswerTxt(String answerTxt) {
        this.answerTxt = answerTxt;
    }

    public String getAnswerImg() {
        return answerImg;
    }

    public void setAnswerImg(String answerImg) {
        this.answerImg = answerImg;
    }

    public String getExplanationTxt() {
        return explanationTxt;
    }

    public void setExplanationTxt(String explanationTxt) {
        this.explanationTxt = explanationTxt;
    }

    public String getExplanationImg() {
        return explanationImg;
    }

    public void setExplanationImg(String explanationImg) {
        this.explanationImg = explanationImg;
    }
}
