/*
 * Records one completed test: a numeric id, the percentage, question and correct-answer totals and
 * time taken as Strings, the test date, workbook entries as Strings, and the objective questions
 * asked. The full constructor copies both lists into this object's own ArrayLists. The list
 * setters instead store the caller's list itself, so later edits to that list show through.
 */
package com.project.tiseno.oasisdomain.items;

import java.util.ArrayList;

public class TestHistoryItem {

    int id;
    /**
     * percentage and the totals are stored as given; nothing here derives percentage from
     * totalNoOfCorrectAnswers and totalNoOfQuestions.
     */
    String percentage;
    String totalNoOfQuestions;
    String totalNoOfCorrectAnswers;
    String timeTaken;
    String testDate;


    /**
     * Primitive, so it is false until setSinglebook is called; the constructor never sets it, and
     * getSinglebook boxes it into a Boolean that is never null.
     */
    boolean singlebook = false;

    ArrayList<String> workbookList = new ArrayList<>();
    ArrayList<ObjectiveQuestionItem> questionList = new ArrayList<>();


    public TestHistoryItem(){}

    public TestHistoryItem(int id, String percentage, String totalNoOfQuestions, String totalNoOfCorrectAnswers, String timeTaken, String testDate,ArrayList<String> workbookList,ArrayList<ObjectiveQuestionItem> questionList){
        this.id = id;
        this.percentage = percentage;
        this.totalNoOfQuestions = totalNoOfQuestions;
        this.totalNoOfCorrectAnswers = totalNoOfCorrectAnswers;
        this.timeTaken = timeTaken;
        this.testDate = testDate;
        // addAll fills this object's own lists, so the caller can reuse or change the lists it
        // passed without affecting this record; passing a null list here throws
        // NullPointerException.
        this.workbookList.addAll(workbookList);
        this.questionList.addAll(questionList);
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getTotalNoOfCorrectAnswers() {
        return totalNoOfCorrectAnswers;
    }

    public void setTotalNoOfCorrectAnswers(String totalNoOfCorrectAnswers) {
        this.totalNoOfCorrectAnswers = totalNoOfCorrectAnswers;
    }

    public String getTotalNoOfQuestions() {
        return totalNoOfQuestions;
    }

    public void setTotalNoOfQuestions(String totalNoOfQuestions) {
        this.totalNoOfQuestions = totalNoOfQuestions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<String> getWorkbookList() {
        return workbookList;
    }

    public void setWorkbookList(ArrayList<String> workbookList) {
        this.workbookList = workbookList;
    }

    public ArrayList<ObjectiveQuestionItem> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<ObjectiveQuestionItem> questionList) {
        this.questionList = questionList;
    }

    public void setSinglebook(boolean singlebook) {
        this.singlebook = singlebook;
    }

    public Boolean getSinglebook() {
        return singlebook;
    }
}
