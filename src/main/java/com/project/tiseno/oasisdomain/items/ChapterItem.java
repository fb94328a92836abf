/*
 * Models one chapter of a workbook and loads its subchapters from the local database as soon as it
 * is built. Loading reads the static MainActivity.mode, MainActivity.context and
 * MainActivity.currentFragment, so those must be set before any ChapterItem is created. The
 * fragment name decides whether the bookmark-only subchapter query or the full one runs.
 */
package com.project.tiseno.oasisdomain.items;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;

import java.util.ArrayList;

public class ChapterItem {
    String chapterID, chapterName;
    /**
     * This empty list is replaced right away by the list the constructor's database query returns.
     */
    ArrayList<SubChapterItem> subchapterlist = new ArrayList<>();
    public ChapterItem(String p_chapterID, String p_chapterName){
        this.chapterID = p_chapterID;
        this.chapterName = p_chapterName;
        // Runs the database query inside the constructor, so every new ChapterItem costs one
        // query.
        populateSubChaptersArray();
    }

    public void populateSubChaptersArray(){
        String mode = MainActivity.mode;
        DatabaseHelper dbh =  DatabaseHelper.getInstance(MainActivity.context);
        // When the current fragment is "BookmarkStudyModeFragment" the bookmark query is used,
        // otherwise the full subchapter list; a null currentFragment throws NullPointerException
        // here.
        if(MainActivity.currentFragment.equals("BookmarkStudyModeFragment")){
            subchapterlist = dbh.getWorkbookSubChaptersForBookmark(chapterID, mode);
        }else{
            subchapterlist = dbh.getWorkbookSubChapters(chapterID, mode);
        }
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public ArrayList<SubChapterItem> getSubchapterlist() {
        return subchapterlist;
    }
}
