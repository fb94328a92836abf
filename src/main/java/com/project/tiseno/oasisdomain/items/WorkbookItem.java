/*
 * Represents a workbook by id and name and loads its chapter list from the database as soon as it
 * is built. The constructor calls populateChaptersArray after assigning workbookID, because the
 * lookup is keyed on that id. It then prints the list to standard output.
 */
package com.project.tiseno.oasisdomain.items;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;

import java.util.ArrayList;

public class WorkbookItem {

    String workbookID;
    String workbookName;



    ArrayList<ChapterItem> chapterlist = new ArrayList<>();

    public WorkbookItem(String workbookID, String workbookName){
        this.workbookID = workbookID;
        this.workbookName = workbookName;
        populateChaptersArray();
        System.out.println("workbook has received chapters --->> ");
        System.out.println(chapterlist);
    }

    public void populateChaptersArray(){
        DatabaseHelper dbh =  DatabaseHelper.getInstance(MainActivity.context);
        // clear() empties the list held so far, including one a caller got from getChapterlist;
        // the field is then replaced by the helper's result.
        chapterlist.clear();
       chapterlist = dbh.getWorkbookChapters(workbookID);
    }

    public String getWorkbookID() {
        return workbookID;
    }

    public void setWorkbookID(String workbookID) {
        this.workbookID = workbookID;
    }

    public String getWorkbookName() {
        return workbookName;
    }

    public void setWorkbookName(String workbookName) {
        this.workbookName = workbookName;
    }

    public ArrayList<ChapterItem> getChapterlist() {
        return chapterlist;
    }
}
