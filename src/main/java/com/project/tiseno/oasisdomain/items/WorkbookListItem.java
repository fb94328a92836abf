/*
 * Holds the listing details of one workbook, with every value kept as a String. The
 * thirteen-argument constructor fills the id, level, subject, code, name, description, image URL,
 * triggering date, trial flag, order date and size. Author, download date, last update date,
 * expiry date and sorting level stay null until their setters are called. The no-argument
 * constructor leaves every field null, so callers then fill it entirely through setters.
 */
package com.project.tiseno.oasisdomain.items;

public class WorkbookListItem {

    String workbookID;
    String fk_level_id;
    String level_name;
    String fk_subject_id;
    String subject_name;
    String workbook_code;
    String workbook_name;
    String workbook_desc;
    String imgUrl;
    String triggering_date;
    String is_trial;
    String order_date;
    String workbook_size;
    String workbook_author;
    String download_date;
    String last_update_date;
    String expiry_date;
    String sorting_level;

    /**
     * All arguments are Strings in a fixed order, so two swapped text values compile and land in
     * the wrong fields; the last one, work_book_size, is stored in workbook_size.
     */
    public WorkbookListItem(String workbookID,
            String fk_level_id,String level_name, String fk_subject_id, String subject_name, String workbook_code, String workbook_name, String workbook_desc, String imgUrl, String triggering_date, String is_trial, String order_date, String work_book_size) {
        this.workbookID = workbookID;
        this.fk_level_id = fk_level_id;
        this.level_name = level_name;
        this.fk_subject_id = fk_subject_id;
        this.subject_name = subject_name;
        this.workbook_code = workbook_code;
        this.workbook_name = workbook_name;
        this.workbook_desc = workbook_desc;
        this.imgUrl = imgUrl;
        this.triggering_date = triggering_date;
        // is_trial is kept as the String passed in; nothing here turns it into a boolean, so
        // callers compare the text themselves.
        this.is_trial = is_trial;
        this.order_date = order_date;
        this.workbook_size = work_book_size;
    }

    public WorkbookListItem(){}

    public String getWorkbookID() {
        return workbookID;
    }

    public void setWorkbookID(String workbookID) {
        this.workbookID = workbookID;
    }

    public String getFk_level_id() {
        return fk_level_id;
    }

    public void setFk_level_id(String fk_level_id) {
        this.fk_level_id = fk_level_id;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getFk_subject_id() {
        return fk_subject_id;
    }

    public void setFk_subject_id(String fk_subject_id) {
        this.fk_subject_id = fk_subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getWorkbook_code() {
        return workbook_code;
    }

    public void setWorkbook_code(String workbook_code) {
        this.workbook_code = workbook_code;
    }

    public String getWorkbook_name() {
        return workbook_name;
    }

    public void setWorkbook_name(String workbook_name) {
        this.workbook_name = workbook_name;
    }

    public String getWorkbook_desc() {
        return workbook_desc;
    }

    public void setWorkbook_desc(String workbook_desc) {
        this.workbook_desc = workbook_desc;
    }

    /**
     * Holds whatever value the constructor or setter supplied; this class neither checks nor loads
     * it.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTriggering_date() {
        return triggering_date;
    }

    public void setTriggering_date(String triggering_date) {
        this.triggering_date = triggering_date;
    }

    public String getIs_trial() {
        return is_trial;
    }

    public void setIs_trial(String is_trial) {
        this.is_trial = is_trial;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    /**
     * The accessor names use work_book_size while the field is workbook_size; both methods act on
     * that one field.
     */
    public String getWork_book_size() {
        return workbook_size;
    }

    public void setWork_book_size(String work_book_size) {
        this.workbook_size = work_book_size;
    }

    public String getWorkbook_author() {
        return workbook_author;
    }

    public void setWorkbook_author(String workbook_author) {
        this.workbook_author = workbook_author;
    }

    /**
     * Dates here are plain Strings with no parsing or format check, so ordering or comparing them
     * depends on the format the caller supplies.
     */
    public String getDownload_date() {
        return download_date;
    }

    public void setDownload_date(String download_date) {
        this.download_date = download_date;
    }

    public String getLast_update_date() {
        return last_update_date;
    }

    public void setLast_update_date(String last_update_date) {
        this.last_update_date = last_update_date;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    /**
     * Stored as a String, so a numeric sort needs the caller to parse it; this class does no
     * ordering itself.
     */
    public String getSorting_level() {
        return sorting_level;
    }

    public void setSorting_level(String sorting_level) {
        this.sorting_level = sorting_level;
    }
}
