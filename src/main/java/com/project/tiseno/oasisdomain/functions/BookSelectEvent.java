/*
 * Immutable event carrying a message plus the ID and name of the selected workbook, set once at
 * construction.
 */
package com.project.tiseno.oasisdomain.functions;

public class BookSelectEvent {
    public final String message;
    public final String workbookID;
    public final String workbookName;

    public BookSelectEvent(String message, String workbookID, String workbookName){
        this.message = message;
        this.workbookID = workbookID;
        this.workbookName = workbookName;
    }
}
