/*
 * Data holder for one multiple-choice question with up to five answer slots, each with text and an
 * image reference, plus the correct answer, an explanation, the chapter and subchapter it belongs
 * to, the user's chosen answer and a bookmark flag. The full constructor fills everything except
 * the user answer, which starts as an empty string and is meant to be filled through
 * setUserAnswer. Each field has a getter and setter; no checks are made on any value.
 */
package com.project.tiseno.oasisdomain.items;

public class ObjectiveQuestionItem {
    /**
     * The = "" initializer applies only to userAnswer, the last name in the list; every other
     * String here starts as null.
     */
    String id, subChapterID, questionTxt, questionImg, explanationTxt, explanationImg, answer1Img, answer1Txt, answer2Img, answer2Txt, answer3Img, answer3Txt, answer4Img, answer4Txt, answer5Img, answer5Txt, correctAnswer, subchapterName, chapterName, userAnswer = "";
    /**
     * A boxed Boolean starting at false; the constructor can store null, in which case
     * getBookMarked returns null and unboxing it into a boolean throws NullPointerException.
     */
    Boolean bookMarked = false;

    /**
     * Leaves userAnswer as "" and bookMarked as false; all other fields start null.
     */
    public ObjectiveQuestionItem(){

    }

    /**
     * Argument order differs from the field declaration: chapter name before subchapter name, and
     * each answer's text before its image, so answer1Txt comes before answer1Img. The questionText
     * argument is stored in questionTxt, and userAnswer is not a parameter, so it keeps its empty
     * default.
     */
    public ObjectiveQuestionItem(String id, String subChapterID, String chapterName, String subchapterName, String questionText, String questionImg, String answer1Txt, String answer1Img, String answer2Txt, String answer2Img, String answer3Txt, String answer3Img, String answer4Txt, String answer4Img, String answer5Txt, String answer5Img, String correctAnswer, String explanationTxt, String explanationImg, Boolean bookmark){
        this.id = id;
        this.subChapterID = subChapterID;
        this.chapterName = chapterName;
        this.subchapterName = subchapterName;
        this.questionTxt = questionText;
        this.questionImg = questionImg;
        this.answer1Txt = answer1Txt;
        this.answer1Img = answer1Img;
        this.answer2Txt = answer2Txt;
        this.answer2Img = answer2Img;
        this.answer3Txt = answer3Txt;
        this.answer3Img = answer3Img;
        this.answer4Txt = answer4Txt;
        this.answer4Img = answer4Img;
        this.answer5Txt = answer5Txt;
        this.answer5Img = answer5Img;
        this.correctAnswer = correctAnswer;
        this.explanationTxt = explanationTxt;
        this.explanationImg = explanationImg;
        this.bookMarked = bookmark;
    }

    public String getQuestionTxt() {
        return questionTxt;
    }

    public void setSubChapterID(String subChapterID) {
        this.subChapterID = subChapterID;
    }

    public String getSubChapterID(){
        return subChapterID;
    }

    public void setQuestionTxt(String questionTxt) {
        this.questionTxt = questionTxt;
    }

    public void setQuestionImg(String questionImg){
        this.questionImg = questionImg;
    }

    /**
     * Answer slots are fixed at five, numbered 1 to 5, each with its own image and text getter and
     * setter.
     */
    public String getAnswer1Img(){
        return answer1Img;
    }

    public String getAnswer1Txt(){
        return answer1Txt;
    }

    public String getAnswer2Img(){
        return answer2Img;
    }

    public String getAnswer2Txt(){
        return answer2Txt;
    }

    public String getAnswer3Img(){
        return answer3Img;
    }

    public String getAnswer3Txt(){
        return answer3Txt;
    }

    public String getAnswer4Img(){
        return answer4Img;
    }

    public String getAnswer4Txt(){
        return answer4Txt;
    }

    public String getAnswer5Img(){
        return answer5Img;
    }

    public String getAnswer5Txt(){
        return answer5Txt;
    }

    public String getChapterName(){
        return chapterName;
    }

    /**
     * Returns the value exactly as stored; the code here does not compare it with the user's
     * answer.
     */
    public String getCorrectAnswer(){
        return correctAnswer;
    }

    public String getExplanationImg(){
        return explanationImg;
    }

    public String getExplanationTxt(){
        return explanationTxt;
    }

    public String getId(){
        return id;
    }

    public String getQuestionImg(){
        return questionImg;
    }

    public String getSubchapterName(){
        return subchapterName;
    }

    public void setAnswer1Img(String answer1Img) {
        this.answer1Img = answer1Img;
    }

    public void setAnswer1Txt(String answer1Txt) {
        this.answer1Txt = answer1Txt;
    }

    public void setAnswer2Img(String answer2Img) {
        this.answer2Img = answer2Img;
    }

    public void setAnswer2Txt(String answer2Txt) {
        this.answer2Txt = answer2Txt;
    }

    public void setAnswer3Img(String answer3Img) {
        this.answer3Img = answer3Img;
    }

    public void setAnswer3Txt(String answer3Txt) {
        this.answer3Txt = answer3Txt;
    }

    public void setAnswer4Img(String answer4Img) {
        this.answer4Img = answer4Img;
    }

    public void setAnswer4Txt(String answer4Txt) {
        this.answer4Txt = answer4Txt;
    }

    public void setAnswer5Img(String answer5Img) {
        this.answer5Img = answer5Img;
    }

    public void setAnswer5Txt(String answer5Txt) {
        this.answer5Txt = answer5Txt;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setExplanationImg(String explanationImg) {
        this.explanationImg = explanationImg;
    }

    public void setExplanationTxt(String explanationTxt) {
        this.explanationTxt = explanationTxt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubchapterName(String subchapterName) {
        this.subchapterName = subchapterName;
    }

    /**
     * Returns "" rather than null until setUserAnswer is called, so callers can compare it without
     * a null check.
     */
    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setBookMarked(Boolean bookMarked) {
        this.bookMarked = bookMarked;
    }

    public Boolean getBookMarked(){
        return bookMarked;
    }
}
