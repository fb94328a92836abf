/*
 * Holds one subjective question. Question, answer and explanation are each split into a text field
 * and an image field. It also carries its sub-chapter id, chapter and sub-chapter names and a
 * bookmark flag. The full constructor assigns every field, and getters and setters read and
 * replace them one at a time.
 */
package com.project.tiseno.oasisdomain.items;

public class SubjectiveQuestionItem {

    String id;
    String subChapterID;
    String questionTxt;
    String questionImg;
    String answerTxt;
    String answerImg;
    String explanationTxt;
    String explanationImg;
    String chapterName;
    String subchapterName;

    /**
     * Boxed Boolean defaulting to false, so an object from the no-argument constructor reports not
     * bookmarked; the full constructor stores whatever it is given, null included.
     */
    Boolean bookMarked = false;

    public SubjectiveQuestionItem(){}

    /**
     * All arguments but the last are Strings. chapterName comes before subchaptername and
     * bookmarked is last, so swapping two text arguments still compiles but stores the values in
     * the wrong fields.
     */
    public SubjectiveQuestionItem(String id,String subChapterID, String questionTxt, String questionImg, String answerTxt, String answerImg, String explanationTxt, String explanationImg,String chapterName,String subchaptername, Boolean bookmarked){
        this.id = id;
        this.subChapterID = subChapterID;
        this.questionTxt = questionTxt;
        this.questionImg = questionImg;
        this.answerTxt = answerTxt;
        this.answerImg = answerImg;
        this.explanationTxt = explanationTxt;
        this.explanationImg = explanationImg;
        this.bookMarked = bookmarked;
        this.chapterName = chapterName;
        this.subchapterName = subchaptername;
    }

    public String getAnswerImg() {
        return answerImg;
    }

    public void setAnswerImg(String answerImg) {
        this.answerImg = answerImg;
    }

    public String getAnswerTxt() {
        return answerTxt;
    }

    public void setAnswerTxt(String answerTxt) {
        this.answerTxt = answerTxt;
    }

    public String getExplanationImg() {
        return explanationImg;
    }

    public void setExplanationImg(String explanationImg) {
        this.explanationImg = explanationImg;
    }

    public String getExplanationTxt() {
        return explanationTxt;
    }

    public void setExplanationTxt(String explanationTxt) {
        this.explanationTxt = explanationTxt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public void setQuestionImg(String questionImg) {
        this.questionImg = questionImg;
    }

    public String getQuestionTxt() {
        return questionTxt;
    }

    public void setQuestionTxt(String questionTxt) {
        this.questionTxt = questionTxt;
    }

    public String getSubChapterID() {
        return subChapterID;
    }

    public void setSubChapterID(String subChapterID) {
        this.subChapterID = subChapterID;
    }

    /**
     * Getter and setter differ in capitalisation, getSubChapterName and setSubchapterName, but
     * both use the subchapterName field.
     */
    public String getSubChapterName() {
        return subchapterName;
    }

    public void setSubchapterName(String subchapterName) {
        this.subchapterName = subchapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setBookMarked(Boolean bookMarked) {
        this.bookMarked = bookMarked;
    }

    public Boolean getBookMarked() {
        return bookMarked;
    }
}
