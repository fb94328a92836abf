/*
 * Plain data holder for one bookmarked question, with the location of the question inside its
 * workbook (chapter, subchapter, workbook details), the question's ID and type, and a date. Apart
 * from the int id, every value is kept as a String, IDs and date included, and each field has a
 * matching getter and setter. The fields have package access, so classes in this package can also
 * read them directly.
 */
package com.project.tiseno.oasisdomain.items;

public class BookmarkItem {
    /**
     * Only numeric field; remains 0 when the no-argument constructor is used.
     */
    int id;
    /**
     * All text, IDs and the date are stored as given, with no parsing or checks, so a value such
     * as "12" or a date in any format passes through unchanged.
     */
    String
            subChapter_id,
            subChapterName,
            chapterName,
            workbook_name,
            workbook_subject,
            workbook_id,
            workbook_level,
            question_id,
            question_type,
            date;

    /**
     * Leaves every String null and id 0; fill in the fields through the setters.
     */
    public BookmarkItem(){

    }

    /**
     * Arguments follow the field declaration order; they are all Strings after id, so passing two
     * of them in swapped order still compiles and silently stores each in the other's field.
     */
    public BookmarkItem(int id, String subChapterID, String subChapterName, String chapterName, String workbook_name, String workbook_subject, String workbook_id, String workbook_level, String question_id, String question_type, String date){
        this.id = id;
        this.subChapter_id = subChapterID;
        this.subChapterName = subChapterName;
        this.chapterName = chapterName;
        this.workbook_name = workbook_name;
        this.workbook_subject = workbook_subject;
        this.workbook_id = workbook_id;
        this.workbook_level = workbook_level;
        this.question_id = question_id;
        this.question_type = question_type;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getWorkbook_id() {
        return workbook_id;
    }

    public void setWorkbook_id(String workbook_id) {
        this.workbook_id = workbook_id;
    }

    public String getWorkbook_level() {
        return workbook_level;
    }

    public void setWorkbook_level(String workbook_level) {
        this.workbook_level = workbook_level;
    }

    public String getWorkbook_name() {
        return workbook_name;
    }

    public void setWorkbook_name(String workbook_name) {
        this.workbook_name = workbook_name;
    }

    public String getWorkbook_subject() {
        return workbook_subject;
    }

    public void setWorkbook_subject(String workbook_subject) {
        this.workbook_subject = workbook_subject;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getId() {
        return id;
    }

    public String getSubChapter_id() {
        return subChapter_id;
    }

    public String getSubChapterName() {
        return subChapterName;
    }

    public void setSubChapter_id(String subChapter_id) {
        this.subChapter_id = subChapter_id;
    }

    public void setSubChapterName(String subChapterName) {
        this.subChapterName = subChapterName;
    }
}
