/*
 * Carries one sub-chapter row: its id, name, question type, and counts of bookmarked questions and
 * of all questions, all kept as Strings. The single constructor sets all five fields, and the
 * setters replace them one at a time.
 */
package com.project.tiseno.oasisdomain.items;

public class SubChapterItem {


    String subchapterID;

    String subchapterName;

    /**
     * Kept as the raw value passed in; nothing here checks or restricts it.
     */
    String subchapterQuestionType;

    /**
     * Counts are stored as text, so a caller comparing or summing them must parse them first; the
     * getters return them unchanged.
     */
    String numberOfBookmarkQuestions;

    String numberOfQuestions;


    public SubChapterItem(String subchapterID, String subchapterName, String subchapterQuestionType, String numberOfBookmarkQuestions, String numberOfQuestions){
        this.subchapterID = subchapterID;
        this.subchapterName = subchapterName;
        this.subchapterQuestionType = subchapterQuestionType;
        this.numberOfBookmarkQuestions = numberOfBookmarkQuestions;
        this.numberOfQuestions = numberOfQuestions;
    }


    public String getSubchapterID() {
        return subchapterID;
    }

    public void setSubchapterID(String subchapterID) {
        this.subchapterID = subchapterID;
    }

    public String getSubchapterName() {
        return subchapterName;
    }

    public void setSubchapterName(String subchapterName) {
        this.subchapterName = subchapterName;
    }

    public String getSubchapterQuestionType() {
        return subchapterQuestionType;
    }

    public void setSubchapterQuestionType(String subchapterQuestionType) {
        this.subchapterQuestionType = subchapterQuestionType;
    }

    public String getNumberOfBookmarkQuestions() {
        return numberOfBookmarkQuestions;
    }

    public void setNumberOfBookmarkQuestions(String numberOfBookmarkQuestions) {
        this.numberOfBookmarkQuestions = numberOfBookmarkQuestions;
    }

    public String getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public void setNumberOfQuestions(String numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }
}
