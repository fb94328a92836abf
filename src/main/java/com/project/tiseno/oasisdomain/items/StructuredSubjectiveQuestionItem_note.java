/*
 * Holds one structured subjective question group for the note variant: ids, chapter and
 * sub-chapter names, clarification text and image, a bookmark flag and a list of
 * StructuredSubjectiveQuestionListItem_note entries. The bookmark-flag constructor loads that list
 * from the database with getStructuredSubjectiveQuestionList_note keyed on id. The other
 * constructor copies a list supplied by the caller. Each constructor prints a list size to
 * standard output.
 */
package com.project.tiseno.oasisdomain.items;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;

import java.util.ArrayList;

public class StructuredSubjectiveQuestionItem_note {

    String id;
    String subChapterID;

    String chapterName;
    String subChapterName;

    String clarificationTxt;
    String clarificationImg;
    /**
     * Defaults to false and is assigned only by the first constructor and setBookMarked, so the
     * list-taking constructor leaves it false.
     */
    Boolean bookMarked = false;

    /**
     * Initialised empty so the list-taking constructor can addAll into it; populateQuestionList
     * and setQuestionlist swap in a different list object.
     */
    ArrayList<StructuredSubjectiveQuestionListItem_note> questionlist = new ArrayList<>();

    public StructuredSubjectiveQuestionItem_note(){}
    public StructuredSubjectiveQuestionItem_note(String id,String subChapterID, String chaptername,String subchaptername,String clarificationTxt,String clarificationImg,Boolean bookMarked){
        this.id = id;
        this .subChapterID = subChapterID;
        this.chapterName = chaptername;
        this.subChapterName = subchaptername;
        this.clarificationTxt = clarificationTxt;
        this.clarificationImg = clarificationImg;
        this.bookMarked = bookMarked;

        // Must follow the id assignment, since the note question lookup uses id as its key.
        populateQuestionList();
        System.out.println("THE SIZE OF PASSED QUESTIONLST IS -->> "+questionlist.size());
    }
    public StructuredSubjectiveQuestionItem_note(String id,String subChapterID, String chaptername,String subchaptername,String clarificationTxt,String clarificationImg,ArrayList<StructuredSubjectiveQuestionListItem_note> questionlist){
        this.id = id;
        this .subChapterID = subChapterID;
        this.chapterName = chaptername;
        this.subChapterName = subchaptername;
        this.clarificationTxt = clarificationTxt;
        this.clarificationImg = clarificationImg;
        // Copies the references into this object's own list, so the caller may later change the
        // list it passed without affecting this group.
        this.questionlist.addAll(questionlist);

        System.out.println("THE SIZE OF PASSED QUESTIONLST IS -->> "+questionlist.size());

    }

    /**
     * Clearing first empties the previously held list object, including any copy of that reference
     * handed out by getQuestionlist, before the field is pointed at the helper's new list.
     */
    public void populateQuestionList(){
        DatabaseHelper dbh =  DatabaseHelper.getInstance(MainActivity.context);
        questionlist.clear();
        questionlist=dbh.getStructuredSubjectiveQuestionList_note(id);
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getClarificationImg() {
        return clarificationImg;
    }

    public void setClarificationImg(String clarificationImg) {
        this.clarificationImg = clarificationImg;
    }

    public String getClarificationTxt() {
        return clarificationTxt;
    }

    public void setClarificationTxt(String clarificationTxt) {
        this.clarificationTxt = clarificationTxt;
    }

    public String getSubChapterName() {
        return subChapterName;
    }

    public void setSubChapterName(String subChapterName) {
        this.subChapterName = subChapterName;
    }

    public void setQuestionlist(ArrayList<StructuredSubjectiveQuestionListItem_note> questionlist) {
        this.questionlist = questionlist;
    }

    public ArrayList<StructuredSubjectiveQuestionListItem_note> getQuestionlist() {
        return questionlist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubChapterID() {
        return subChapterID;
    }

    public void setSubChapterID(String subChapterID) {
        this.subChapterID = subChapterID;
    }



    public void setBookMarked(Boolean bookMarked) {
        this.bookMarked = bookMarked;
    }

    public Boolean getBookMarked() {
        return bookMarked;
    }
}
