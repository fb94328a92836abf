/*
 * One row in a workbook, chapter or subchapter list, with type "1", "2" or "3" marking the kind.
 * Each kind-specific constructor sets the display strings for its kind, keeps the source item and
 * fills the fields that do not apply with "N/A". A separate six-string constructor sets the type
 * directly and keeps no source item.
 */
package com.project.tiseno.oasisdomain.items;

public class SelectChapterItem
{
    /**
     * All values are Strings, type codes included; isFirstChapter can only be set through a
     * constructor, as it has no setter.
     */
    private String type, workbook, chapterNumber, chapter, subChapter, isFirstChapter, questionType;
    private WorkbookItem workbookitem;
    private ChapterItem chapteritem;
    private SubChapterItem subChapterItem;

    public String getWorkbook() {
        return workbook;
    }

    public void setWorkbook(String name) {
        this.workbook = name;
    }

    public String getSubChapter() {
        return subChapter;
    }

    public void setSubChapter(String subChapter) {
        this.subChapter = subChapter;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsFirstChapter() {
        return isFirstChapter;
    }

    public String getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(String chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /**
     * Each item getter returns the source object only for rows built by the matching constructor
     * (workbook for "1", chapter for "2", subchapter for "3") and null otherwise.
     */
    public ChapterItem getChapteritem() { return chapteritem; }

    public SubChapterItem getSubChapterItem() { return subChapterItem; }

    public WorkbookItem getWorkbookitem() { return workbookitem; }

    /**
     * The type is taken as given; questionType and all three item references stay null, not "N/A".
     */
    public SelectChapterItem(String p_type, String p_workbook, String p_chapterNumber, String p_chapter, String p_isFirstChapter, String p_subChapter){
        this.type = p_type;
        this.workbook = p_workbook;
        this.chapterNumber = p_chapterNumber;
        this.chapter = p_chapter;
        this.subChapter = p_subChapter;
        this.isFirstChapter = p_isFirstChapter;
    }

    /**
     * Workbook row: only the workbook name is real; chapter, subchapter, first-chapter flag and
     * question type are "N/A".
     */
    public SelectChapterItem(WorkbookItem workbookItem){
        this.type = "1";
        this.workbook = workbookItem.getWorkbookName();
        this.workbookitem = workbookItem;
        this.chapterNumber = "N/A";
        this.chapter = "N/A";
        this.subChapter = "N/A";
        this.isFirstChapter = "N/A";
        this.questionType = "N/A";
    }

    /**
     * Chapter row: keeps the given number and first-chapter flag with the chapter's name;
     * workbook, subchapter and question type are "N/A".
     */
    public SelectChapterItem(String chapterNumber, ChapterItem chapterItem, String isFirstChapter){
        this.type = "2";
        this.chapterNumber = chapterNumber;
        this.chapter = chapterItem.getChapterName();
        this.isFirstChapter = isFirstChapter;
        this.chapteritem = chapterItem;
        this.workbook = "N/A";
        this.subChapter = "N/A";
        this.questionType = "N/A";
    }

    /**
     * Subchapter row: name and question type come from the subchapter item; workbook, chapter,
     * chapter number and first-chapter flag are "N/A".
     */
    public SelectChapterItem(SubChapterItem subChapterItem, String bookmarkTpye){
        this.type = "3";
        this.subChapter = subChapterItem.getSubchapterName();
        this.questionType = subChapterItem.getSubchapterQuestionType();
        this.subChapterItem = subChapterItem;
        this.workbook = "N/A";
        this.isFirstChapter = "N/A";
        this.chapterNumber = "N/A";
        this.chapter = "N/A";
    }
}
