/*
 * Data holder for one entry in the download center: a workbook's title, image URL, subject, size,
 * status and several dates and codes, all stored as Strings. Each of the three constructors sets a
 * different subset of fields and leaves the rest null for the setters to fill. Nothing is parsed
 * or checked; values pass through as given.
 */
package com.project.tiseno.oasisdomain.items;

public class DownloadCenterItem {
    /**
     * dl and download_date are set by none of the constructors, so they stay null unless setDl and
     * setDownload_date are called.
     */
    String bookTitle, imgURL, bookSubject, bookExpiryDate, bookFileSize, workbook_code, triggering_date, status, order_date, workbook_id, dl, download_date;

    /**
     * The bookURL argument goes into imgURL, so getImgURL returns it; workbook ID, code, order and
     * triggering dates stay null.
     */
    public DownloadCenterItem(String bookTitle, String bookURL, String bookSubject, String bookExpiryDate, String bookFileSize, String status){
        this.bookTitle = bookTitle;
        this.imgURL = bookURL;
        this.bookSubject = bookSubject;
        this.bookExpiryDate = bookExpiryDate;
        this.bookFileSize = bookFileSize;
        this.status = status;
    }

    /**
     * Argument order differs from the field order: workbook ID first, order date fifth, triggering
     * date and code last. Expiry date, dl and download date are not among the parameters and are
     * not set from them.
     */
    public DownloadCenterItem(String workbook_id, String bookTitle, String bookURL, String bookSubject, String order_date, String bookFileSize, String status, String triggering_date, String workbook_code)
    {
        this.bookTitle = bookTitle;
        this.imgURL = bookURL;
        this.bookSubject = bookSubject;
        this.bookExpiryDate = bookExpiryDate;
        this.bookFileSize = bookFileSize;
        this.status = status;
        this.triggering_date = triggering_date;
        this.workbook_code = workbook_code;
        this.order_date = order_date;
        this.workbook_id = workbook_id;

    }

    /**
     * Creates an entry with every field null, for filling in through the setters.
     */
    public DownloadCenterItem(){

    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    /**
     * Returns the value given as bookURL in the constructors or set here; it is not checked to be
     * a URL.
     */
    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getBookSubject() {
        return bookSubject;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public String getBookExpiryDate() {
        return bookExpiryDate;
    }

    public void setBookExpiryDate(String bookExpiryDate) {
        this.bookExpiryDate = bookExpiryDate;
    }

    public String getBookFileSize() {
        return bookFileSize;
    }

    public void setBookFileSize(String bookFileSize) {
        this.bookFileSize = bookFileSize;
    }

    public String getWorkbook_code() {
        return workbook_code;
    }

    public void setWorkbook_code(String workbook_code) {
        this.workbook_code = workbook_code;
    }

    public String getTriggering_date() {
        return triggering_date;
    }

    public void setTriggering_date(String triggering_date) {
        this.triggering_date = triggering_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getWorkbook_id() {
        return workbook_id;
    }

    public void setWorkbook_id(String workbook_id) {
        this.workbook_id = workbook_id;
    }

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public String getDownload_date() {
        return download_date;
    }

    public void setDownload_date(String download_date) {
        this.download_date = download_date;
    }
}
