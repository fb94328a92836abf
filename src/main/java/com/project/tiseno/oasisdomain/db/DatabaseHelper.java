/*
 * Gives the app one shared access point to a SQLite database that ships prebuilt as the asset
 * oasis.db. On first use the asset is copied into the app's databases folder, because onCreate
 * builds no tables, so createDataBase has to run before the first query. Download code passes JSON
 * arrays to the add methods, which insert or update workbook, chapter, subchapter and question
 * rows in one transaction per call. The question methods also append image file names to lists the
 * caller owns and add image sizes to a running total. Read methods turn rows back into item
 * objects for chapter lists, question sets, bookmarks and test history. Per-user rows are filtered
 * by the userID string in the MyPref shared preferences, read again on each call, or "" when none
 * is stored.
 */
package com.project.tiseno.oasisdomain.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.fragments.WorkBookInfoFragment;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.items.ChapterItem;
import com.project.tiseno.oasisdomain.items.DownloadCenterItem;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem_note;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionListItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionListItem_note;
import com.project.tiseno.oasisdomain.items.SubChapterItem;
import com.project.tiseno.oasisdomain.items.SubjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.TestHistoryItem;
import com.project.tiseno.oasisdomain.items.WorkbookListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DatabaseHelper
 * Overrides SQLiteOpenHelper to enable app to work with sqlite database.
 *
 */

public class DatabaseHelper extends SQLiteOpenHelper
{


    /**
     * Log tag used only by the asset-copy messages in createDataBase and one log call in
     * addQuestionStructuredSubjectiveQuestionlist_note; every other method logs under its own
     * literal tags.
     */
    private static String TAG = "DATABASE HELPER"; // Tag just for the LogCat window
    /**
     * Folder holding the database file, always ending in a separator. It is static but filled in
     * by the constructor, so checkDataBase, copyDataBase and openDataBase build paths from an
     * empty prefix until an instance exists.
     */
    private static String DB_PATH = "";


    /**
     * Serves both as the asset name copyDataBase reads and as the file name handed to
     * SQLiteOpenHelper, so the copied file is the same one getWritableDatabase later opens.
     */
    private static final String DATABASE_NAME = "oasis.db";
    /**
     * SQLiteOpenHelper compares this with the version recorded in the opened file; onUpgrade runs
     * only when this number is the higher one.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Application context supplied by getInstance; it gives the asset manager for the copy and the
     * MyPref preferences that every per-user query reads.
     */
    public Context context;
    private final static String DATABASE_CREATE = "create table ";
    /**
     * The one helper getInstance hands out; it is created on the first call and then kept in this
     * static field for the life of the process.
     */
    private static DatabaseHelper mInstance = null;
    /**
     * Handle opened by openDataBase, separate from the connection SQLiteOpenHelper manages for
     * getWritableDatabase; close() shuts both.
     */
    private static SQLiteDatabase sqliteDataBase;

    /**
     * Builds the helper from the application context rather than the caller's context, so the
     * static reference does not keep an Activity alive. Every later call returns the same object,
     * whatever context it passes.
     */
    public static DatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * SQLite starts every connection with foreign key checks off, so they are switched on each
     * time the helper opens a writable connection. Read-only connections keep the default.
     */
    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if (!db.isReadOnly()){
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    private DatabaseHelper(Context context) {
        // Only registers name and version with SQLiteOpenHelper; no file is opened until
        // getWritableDatabase or getReadableDatabase is first called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // From API 17 the folder comes from getFilesDir with "files" swapped for "databases":
        // "/data/user/0/<package>/files" becomes "/data/user/0/<package>/databases/". Older
        // versions use the fixed /data/data/<package>/databases/ layout.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            DB_PATH = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
        }
        else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.context = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with the newer version.
     */
    public void createDataBase() throws IOException {
        // The existence check comes first so the asset is copied only once; later launches keep
        // every row written since that copy.
        boolean databaseExist = checkDataBase();

        if (databaseExist) {
            Log.i(TAG, "createDatabase: database existed. Do Nothing.");
        } else {
            // Opening and closing the helper makes SQLiteOpenHelper create the databases folder
            // and an empty file there, so the FileOutputStream in copyDataBase has a folder to
            // write into. onCreate adds no tables, so that empty file is then overwritten with the
            // asset.
            this.getWritableDatabase();
            this.close();

            try {
                this.copyDataBase();
                Log.i(TAG, "createDatabase: database created");
            }
            catch (IOException e) {
                Log.i(TAG, "createDatabase: error creating database");
                // The failure is rethrown as an Error, not an Exception, so callers that catch
                // only Exception will not catch it; the IOException itself is not attached to it.
                throw new Error("ErrorCopyingDataBase");
            }

            // close() also releases any handle that openDataBase left open, not just the helper's
            // own connection.
            this.close();
        }
    }

    /**
     * Check if the database already exists to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){
        // Only tests that a file exists at DB_PATH plus the file name; an empty or half-written
        // file still counts as present, so createDataBase will skip the copy for it.
        File databaseFile = new File(DB_PATH + DATABASE_NAME);
        return databaseFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     *
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DATABASE_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Opening FileOutputStream in its default mode truncates the existing file first, so the
        // empty database made by createDataBase is replaced byte for byte by the asset.
        try {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Reads up to 1024 bytes at a time until read returns -1 at end of stream: a 2500-byte
            // asset is written as 1024, 1024 and then 452 bytes.
            while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            //Close the streams, also when the copy fails
            myOutput.close();
            myInput.close();
        }
    }


    /**
     * Opens the copied file directly for reading and writing and keeps the handle in the static
     * field so close() can release it. It throws SQLException when the file cannot be opened. None
     * of the query methods in this class use this handle; they all go through getWritableDatabase.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        //Open the database
        String myPath = DB_PATH + DATABASE_NAME;
        sqliteDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

        return sqliteDataBase;
    }


    /**
     * The openDataBase handle is closed first, then SQLiteOpenHelper closes its own connection;
     * the next getWritableDatabase call reopens that connection.
     */
    @Override
    public synchronized void close() {
        if(sqliteDataBase != null) sqliteDataBase.close();
        super.close();
    }


    /**
     * Creates no tables. The whole schema comes from the asset copied by createDataBase, so every
     * query here depends on that copy having happened.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }


    //Upgrades the database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION is higher than the version stored in the file. It writes
        // the asset's bytes over the file at DB_PATH. A failed copy is only printed, and the
        // upgrade carries on.
        if (newVersion > oldVersion){
            try {
                copyDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the download state of one workbook for the current user: one item per matching row,
     * holding download_date, order_date and the dl flag as strings. Rows are chosen only by
     * work_book_id and the stored user id; workbook_code and orderDate are not read. With no
     * stored user id the query binds "", which matches only rows saved with an empty downloadedby.
     */
    public ArrayList<DownloadCenterItem> getBookStatus(String workbook_code,String orderDate,String work_book_id){
        ArrayList<DownloadCenterItem> list = new ArrayList<DownloadCenterItem>();
        SQLiteDatabase database = this.getWritableDatabase();
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String downloadedby = prefs.getString("userID", "");

        String selectQuery = "SELECT download_date,order_date,dl FROM workbook WHERE workbook_id = ? and downloadedby = ? ";
        Log.i("USEm","getBookStatus=>"+selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(work_book_id), downloadedby});
        // moveToFirst is false on an empty result, so no item is built and an empty list comes
        // back.
        if (cursor.moveToFirst()) {
            do {
                DownloadCenterItem doc = new DownloadCenterItem();
                doc.setDownload_date(cursor.getString(0));
                doc.setOrder_date(cursor.getString(1));
                doc.setDl(cursor.getString(2));

                list.add(doc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (list.size() > 0) {
        }
        return list;
    }

    /**
     * Marks the workbook as not downloaded for the current user by setting dl to "0". The workbook
     * row itself is kept, and no chapter or question rows are touched. Because getAllWorkbook
     * lists only rows whose dl is "1", the workbook drops out of that list.
     */
    public String removeWorkBook(String workbook_code, String orderDate,String workBook_id){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String downloadedby = prefs.getString("userID", "");

        Log.i("USEm","removeWorkBook");
        SQLiteDatabase database = this.getWritableDatabase();
        // The update commits only if setTransactionSuccessful is reached; endTransaction in the
        // finally block then either commits or rolls back.
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();


            values.put("dl","0");

            database.update("workbook", values, "workbook_id =? and downloadedby = ? " , new String[]{String.valueOf(workBook_id), downloadedby});

            database.setTransactionSuccessful();
        } catch (Exception e){
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            e.printStackTrace();
            return "SUCCESS";
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";

    }


    /**
     * Removes the stored workbook rows for this id before a fresh download and returns the id it
     * was given. The delete has no downloadedby condition, so a row with this id saved for any
     * user on the device is removed.
     */
    public String clearWorkBookDataBeforeDL(String workbook_code, String orderDate,String workBook_id){

        Log.i("USEm","clearWorkBookDataBeforeDL");
        Log.i("USEm","workBook_id"+workBook_id);
        SQLiteDatabase database = this.getWritableDatabase();
        // The single delete still runs in a transaction, which endTransaction in finally either
        // commits or rolls back.
        database.beginTransaction();
        try {
                database.delete("workbook", "workbook_id = ?", new String[]{String.valueOf(workBook_id)});
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            return workBook_id;
        } finally {
            database.endTransaction();
        }
        return workBook_id;
    }

    /**
     * Sets dl to "1" on the current user's row once a download finishes, which is what makes the
     * workbook appear in getAllWorkbook. If addWorkBook has not yet stored a row for this id and
     * user, the update matches nothing, and no row is created.
     */
    public String setDLCompleted(String workbook_code, String orderDate,String workBook_id){

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String downloadedby = prefs.getString("userID", "");


        Log.i("DOWNLOADMORGAN","Dowbloaded book by "+downloadedby);

        Log.i("USEm","setDLCompleted");
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();


            values.put("dl","1");

            // The row is chosen by the pair of workbook id and downloadedby, the same key
            // addWorkBook uses to decide between update and insert.
            database.update("workbook", values, "workbook_id =? and downloadedby= ?" , new String[]{String.valueOf(workBook_id), downloadedby});

            database.setTransactionSuccessful();
        } catch (Exception e){
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            e.printStackTrace();
            return "SUCCESS";
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";
    }



    /**
     * Inserts or updates subchapter rows from a JSON array: for each object an id lookup chooses
     * update for a known id or insert for a new one, all inside one transaction. Any failure rolls
     * back every row of the array and is rethrown as RuntimeException. A missing key makes get
     * throw JSONException, and a sorting value such as "2a" makes parseInt throw.
     */
    public String addSubchapters(JSONArray jsonArray){
        SQLiteDatabase database = this.getWritableDatabase();
        // One ContentValues is reused for every object and cleared after each write, so keys from
        // one object never carry over into the next.
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            // An empty array runs no passes and simply commits an empty transaction.
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);

                // Create the select query
                String selectQuery = "SELECT id FROM subchapter WHERE id = ? ";

                // The id is bound as text taken from the JSON value; a JSON null reads back here,
                // and in every field below, as the four-letter string "null".
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {

                    // For text columns the empty check yields the same string either way. Only
                    // sorting and deleted turn "" into 0 and otherwise parse the text, so "3" is
                    // stored as the number 3.
                    values.put("id", jObj.get("id").toString().isEmpty() ? "" : jObj.get("id").toString());
                    values.put("fk_chapter_id", jObj.get("fk_chapter_id").toString().isEmpty() ? "" : jObj.get("fk_chapter_id").toString());
                    values.put("type", jObj.get("type").toString().isEmpty() ? "" : jObj.get("type").toString());
                    values.put("subchapter_name", jObj.get("subchapter_name").toString().isEmpty() ? "" : jObj.get("subchapter_name").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("deleted").toString()));

                    // Rewrites every listed column of the existing row; columns not listed here
                    // keep their stored values.
                    database.update("subchapter", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {

                    values.put("id", jObj.get("id").toString().isEmpty() ? "" : jObj.get("id").toString());
                    values.put("fk_chapter_id", jObj.get("fk_chapter_id").toString().isEmpty() ? "" : jObj.get("fk_chapter_id").toString());
                    values.put("type", jObj.get("type").toString().isEmpty() ? "" : jObj.get("type").toString());
                    values.put("subchapter_name", jObj.get("subchapter_name").toString().isEmpty() ? "" : jObj.get("subchapter_name").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("deleted").toString()));

                    // Reached only when the lookup found no row with this id, so REPLACE can only
                    // act on a clash with some other unique constraint of the table. The empty
                    // second argument is the null-column hack, which does not matter because
                    // values is never empty.
                    database.insertWithOnConflict("subchapter", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                // Closed on each pass, so a long array never holds more than one lookup cursor
                // open.
                cursor.close();
            }
            // Reached only after every object has been written; a throw anywhere in the loop skips
            // it.
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            // Wrapping keeps the method free of checked exceptions while still aborting the call;
            // endTransaction in finally then rolls back, because setTransactionSuccessful was
            // skipped.
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";

    }


    /**
     * Inserts or updates chapter rows in the same way as addSubchapters, in one transaction that
     * rolls back and rethrows on the first bad object. The JSON key fk_work_book_id is stored in
     * the column fk_workbook_id, which is the column getWorkbookChapters filters on.
     */
    public String addChapters(JSONArray jsonArray){
        SQLiteDatabase database = this.getWritableDatabase();
        Log.i("USEm","addChapters");
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try{

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);

                // Create the select query
                String selectQuery = "SELECT id FROM chapter WHERE id = ? ";

                // The lookup decides only which write runs; both branches store the same fields.
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {

                    Log.i("USEm","addChapters"+i+jObj.toString());

                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_workbook_id", jObj.get("fk_work_book_id").toString().isEmpty()?"":jObj.get("fk_work_book_id").toString());
                    values.put("chapter_name", jObj.get("chapter_name").toString().isEmpty()?"":jObj.get("chapter_name").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    database.update("chapter", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    Log.i("USEm","addChapters"+i+jObj.toString());

                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_workbook_id", jObj.get("fk_work_book_id").toString().isEmpty()?"":jObj.get("fk_work_book_id").toString());
                    values.put("chapter_name", jObj.get("chapter_name").toString().isEmpty()?"":jObj.get("chapter_name").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    // Only new ids reach this insert; ids already stored were updated in place
                    // above.
                    database.insertWithOnConflict("chapter", "", values, SQLiteDatabase.CONFLICT_REPLACE);

                    values.clear();
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (Exception e){
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";

    }

    /**
     * Inserts or updates objective questions. For each of the seven image fields that is not
     * empty, it appends a download name to the caller's lists and adds that image's size field to
     * downloadSize. The grown total is returned, so the value one add method returns can be passed
     * as downloadSize to the next. The lists and the total change as each object is read, before
     * the transaction commits.
     */
    public double addQuestionObjective(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName){

        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);

                // Only an exact "" skips an image. A JSON null reads as "null", so it is
                // collected, and then substring throws because "null" is shorter than 14
                // characters.
                if(!jObj.get("question_img").toString().equals("")){
                    // The download name is the last 14 characters of the stored value:
                    // "media/question/qa1b2c3d4e.png" gives "qa1b2c3d4e.png". A value shorter than
                    // 14 characters makes substring throw, which rolls back the whole array.
                    // listOfDL gets the name after Uri.encode, which turns a space into %20, while
                    // listOfDLFileName gets it unchanged. The two lists therefore stay aligned
                    // index by index.
                    listOfDL.add(Uri.encode(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14));
                    // Sizes are parsed as doubles and summed: starting from 0, a question image
                    // size of "12.5" and an answer image size of "3" give 15.5. An empty or
                    // non-numeric size field throws NumberFormatException and aborts the call.
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("question_img_size").toString());
                }
                // Answer images 1 to 5 and the explanation image follow the same three steps, each
                // with its own _size field.
                if(!jObj.get("answer1_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer1_img").toString().substring(jObj.get("answer1_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer1_img").toString().substring(jObj.get("answer1_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer1_img_size").toString());
                }
                if(!jObj.get("answer2_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer2_img").toString().substring(jObj.get("answer2_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer2_img").toString().substring(jObj.get("answer2_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer2_img_size").toString());
                }
                if(!jObj.get("answer3_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer3_img").toString().substring(jObj.get("answer3_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer3_img").toString().substring(jObj.get("answer3_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer3_img_size").toString());
                }
                if(!jObj.get("answer4_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer4_img").toString().substring(jObj.get("answer4_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer4_img").toString().substring(jObj.get("answer4_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer4_img_size").toString());
                }
                if(!jObj.get("answer5_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer5_img").toString().substring(jObj.get("answer5_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer5_img").toString().substring(jObj.get("answer5_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer5_img_size").toString());
                }
                if(!jObj.get("explaination_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("explaination_img_size").toString());
                }






                // Create the select query
                String selectQuery = "SELECT id FROM question_objective WHERE id = ? ";

                // The image collection above runs for every object, whether the row turns out to
                // be new or already stored.
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty()?"":jObj.get("fk_subchapter_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    // The column keeps the full stored value; only the download lists use the
                    // shortened 14-character name.
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer_1", jObj.get("answer_1").toString().isEmpty()?"":jObj.get("answer_1").toString());
                    values.put("answer1_img", jObj.get("answer1_img").toString().isEmpty()?"":jObj.get("answer1_img").toString());
                    values.put("answer_2", jObj.get("answer_2").toString().isEmpty()?"":jObj.get("answer_2").toString());
                    values.put("answer2_img", jObj.get("answer2_img").toString().isEmpty()?"":jObj.get("answer2_img").toString());
                    values.put("answer_3", jObj.get("answer_3").toString().isEmpty()?"":jObj.get("answer_3").toString());
                    values.put("answer3_img", jObj.get("answer3_img").toString().isEmpty()?"":jObj.get("answer3_img").toString());
                    values.put("answer_4", jObj.get("answer_4").toString().isEmpty()?"":jObj.get("answer_4").toString());
                    values.put("answer4_img", jObj.get("answer4_img").toString().isEmpty()?"":jObj.get("answer4_img").toString());
                    values.put("answer_5", jObj.get("answer_5").toString().isEmpty()?"":jObj.get("answer_5").toString());
                    values.put("answer5_img", jObj.get("answer5_img").toString().isEmpty()?"":jObj.get("answer5_img").toString());
                    values.put("correct_answer", jObj.get("correct_answer").toString().isEmpty()?"":jObj.get("correct_answer").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    // An update keeps the row's place and any columns not listed; only these
                    // nineteen fields are rewritten.
                    database.update("question_objective", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty()?"":jObj.get("fk_subchapter_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer_1", jObj.get("answer_1").toString().isEmpty()?"":jObj.get("answer_1").toString());
                    values.put("answer1_img", jObj.get("answer1_img").toString().isEmpty()?"":jObj.get("answer1_img").toString());
                    values.put("answer_2", jObj.get("answer_2").toString().isEmpty()?"":jObj.get("answer_2").toString());
                    values.put("answer2_img", jObj.get("answer2_img").toString().isEmpty()?"":jObj.get("answer2_img").toString());
                    values.put("answer_3", jObj.get("answer_3").toString().isEmpty()?"":jObj.get("answer_3").toString());
                    values.put("answer3_img", jObj.get("answer3_img").toString().isEmpty()?"":jObj.get("answer3_img").toString());
                    values.put("answer_4", jObj.get("answer_4").toString().isEmpty()?"":jObj.get("answer_4").toString());
                    values.put("answer4_img", jObj.get("answer4_img").toString().isEmpty()?"":jObj.get("answer4_img").toString());
                    values.put("answer_5", jObj.get("answer_5").toString().isEmpty()?"":jObj.get("answer_5").toString());
                    values.put("answer5_img", jObj.get("answer5_img").toString().isEmpty()?"":jObj.get("answer5_img").toString());
                    values.put("correct_answer", jObj.get("correct_answer").toString().isEmpty()?"":jObj.get("correct_answer").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    // Same nineteen fields as the update branch; the choice between the two
                    // depends only on whether the id lookup found a row.
                    database.insertWithOnConflict("question_objective", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }
            // Committing here makes every question of the array visible at once; if any object
            // fails, none are stored.
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        // Returns the size total even when no image was collected, so it always equals at least
        // the downloadSize passed in, as long as no size field is negative.
        return downloadSize;

    }


    /**
     * Inserts or updates structured subjective questions, collecting only clarification_img for
     * download. These rows are parents: their sub-questions arrive separately through
     * addQuestionStructuredSubjectiveQuestionlist and point back through
     * question_structured_subjective_id.
     */
    public double addQuestionStructuredSubjective(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName){
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);

                // One image per object at most, so each object adds zero or one entry to each
                // list.
                if(!jObj.get("clarification_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("clarification_img").toString().substring(jObj.get("clarification_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("clarification_img").toString().substring(jObj.get("clarification_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("clarification_img_size").toString());
                }




                // Create the select query
                String selectQuery = "SELECT id FROM question_structured_subjective WHERE id = ? ";

                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty()?"":jObj.get("fk_subchapter_id").toString());
                    values.put("clarification", jObj.get("clarification").toString().isEmpty()?"":jObj.get("clarification").toString());
                    values.put("clarification_img", jObj.get("clarification_img").toString().isEmpty()?"":jObj.get("clarification_img").toString());
                    // The lock and audit fields are stored as given; no method in this class reads
                    // them back.
                    values.put("lock_status", jObj.get("lock_status").toString().isEmpty()?"":jObj.get("lock_status").toString());
                    values.put("lock_date", jObj.get("lock_date").toString().isEmpty()?"":jObj.get("lock_date").toString());
                    values.put("created_date", jObj.get("created_date").toString().isEmpty()?"":jObj.get("created_date").toString());
                    values.put("created_by", jObj.get("created_by").toString().isEmpty()?"":jObj.get("created_by").toString());
                    values.put("edited_date", jObj.get("edited_date").toString().isEmpty()?"":jObj.get("edited_date").toString());
                    values.put("edited_by", jObj.get("edited_by").toString().isEmpty()?"":jObj.get("edited_by").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    // The whole row is rewritten from the JSON each time, so a server change to
                    // any of these fields replaces the local value.
                    database.update("question_structured_subjective", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty()?"":jObj.get("fk_subchapter_id").toString());
                    values.put("clarification", jObj.get("clarification").toString().isEmpty()?"":jObj.get("clarification").toString());
                    values.put("clarification_img", jObj.get("clarification_img").toString().isEmpty()?"":jObj.get("clarification_img").toString());
                    values.put("lock_status", jObj.get("lock_status").toString().isEmpty()?"":jObj.get("lock_status").toString());
                    values.put("lock_date", jObj.get("lock_date").toString().isEmpty()?"":jObj.get("lock_date").toString());
                    values.put("created_date", jObj.get("created_date").toString().isEmpty()?"":jObj.get("created_date").toString());
                    values.put("created_by", jObj.get("created_by").toString().isEmpty()?"":jObj.get("created_by").toString());
                    values.put("edited_date", jObj.get("edited_date").toString().isEmpty()?"":jObj.get("edited_date").toString());
                    values.put("edited_by", jObj.get("edited_by").toString().isEmpty()?"":jObj.get("edited_by").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));
                    database.insertWithOnConflict("question_structured_subjective", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }


            // Commits all parent questions of the array together, or none of them if any object
            // failed.
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return downloadSize;

    }


    /**
     * Inserts or updates the sub-questions of structured subjective questions, collecting
     * question, answer and explanation images. These rows have no sorting column;
     * getStructuredSubjectiveQuestionList reads them back by parent id with deleted = 0 and no
     * ORDER BY.
     */
    public double addQuestionStructuredSubjectiveQuestionlist(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName){
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // Each sub-question can add up to three names to each list, in the order question,
                // answer, explanation.
                if(!jObj.get("question_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("question_img_size").toString());
                }
                if(!jObj.get("answer_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer_img").toString().substring(jObj.get("answer_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer_img").toString().substring(jObj.get("answer_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer_img_size").toString());
                }
                if(!jObj.get("explaination_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("explaination_img_size").toString());
                }

                // Create the select query
                String selectQuery = "SELECT id FROM question_structured_subjective_questionlist WHERE id = ? ";

                // Sub-questions are matched by their own id, not by parent id, so moving one to
                // another parent updates its link in place.
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("question_structured_subjective_id", jObj.get("question_structured_subjective_id").toString().isEmpty()?"":jObj.get("question_structured_subjective_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer", jObj.get("answer").toString().isEmpty()?"":jObj.get("answer").toString());
                    values.put("answer_img", jObj.get("answer_img").toString().isEmpty()?"":jObj.get("answer_img").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    // The parent link is rewritten as well, so a sub-question follows whatever
                    // parent the latest JSON names.
                    database.update("question_structured_subjective_questionlist", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("question_structured_subjective_id", jObj.get("question_structured_subjective_id").toString().isEmpty()?"":jObj.get("question_structured_subjective_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer", jObj.get("answer").toString().isEmpty()?"":jObj.get("answer").toString());
                    values.put("answer_img", jObj.get("answer_img").toString().isEmpty()?"":jObj.get("answer_img").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));
                    database.insertWithOnConflict("question_structured_subjective_questionlist", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }


            // All sub-questions of the array commit together, or none of them if any object
            // failed.
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return downloadSize;
    }



    /**
     * Inserts or updates plain subjective questions with three collectable images. Apart from its
     * table and fields it follows addQuestionObjective step for step, including the rollback of
     * the whole array on any bad object.
     */
    public double addget_workbook_question_subjective(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                // Same 14-character naming and size summing as the objective questions, for the
                // question, answer and explanation images.
                if(!jObj.get("question_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("question_img_size").toString());
                }
                if(!jObj.get("answer_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer_img").toString().substring(jObj.get("answer_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer_img").toString().substring(jObj.get("answer_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer_img_size").toString());
                }
                if(!jObj.get("explaination_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("explaination_img_size").toString());
                }



                // Create the select query
                String selectQuery = "SELECT id FROM question_subjective WHERE id = ? ";
                // Matched by question id; a JSON null id is bound as "null" and looks for a row
                // with that text id.
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty()?"":jObj.get("fk_subchapter_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer", jObj.get("answer").toString().isEmpty()?"":jObj.get("answer").toString());
                    values.put("answer_img", jObj.get("answer_img").toString().isEmpty()?"":jObj.get("answer_img").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("lock_status", jObj.get("lock_status").toString().isEmpty()?"":jObj.get("lock_status").toString());
                    values.put("lock_date", jObj.get("lock_date").toString().isEmpty()?"":jObj.get("lock_date").toString());
                    values.put("created_date", jObj.get("created_date").toString().isEmpty()?"":jObj.get("created_date").toString());
                    values.put("created_by", jObj.get("created_by").toString().isEmpty()?"":jObj.get("created_by").toString());
                    values.put("edited_date", jObj.get("edited_date").toString().isEmpty()?"":jObj.get("edited_date").toString());
                    values.put("edited_by", jObj.get("edited_by").toString().isEmpty()?"":jObj.get("edited_by").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    // Rewrites all sixteen listed fields, including the lock and audit fields that
                    // nothing here reads back.
                    database.update("question_subjective", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty()?"":jObj.get("fk_subchapter_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer", jObj.get("answer").toString().isEmpty()?"":jObj.get("answer").toString());
                    values.put("answer_img", jObj.get("answer_img").toString().isEmpty()?"":jObj.get("answer_img").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("lock_status", jObj.get("lock_status").toString().isEmpty()?"":jObj.get("lock_status").toString());
                    values.put("lock_date", jObj.get("lock_date").toString().isEmpty()?"":jObj.get("lock_date").toString());
                    values.put("created_date", jObj.get("created_date").toString().isEmpty()?"":jObj.get("created_date").toString());
                    values.put("created_by", jObj.get("created_by").toString().isEmpty()?"":jObj.get("created_by").toString());
                    values.put("edited_date", jObj.get("edited_date").toString().isEmpty()?"":jObj.get("edited_date").toString());
                    values.put("edited_by", jObj.get("edited_by").toString().isEmpty()?"":jObj.get("edited_by").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty()?0:Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    database.insertWithOnConflict("question_subjective", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }



            // Reached only when every object has been stored; the exception path skips it so that
            // the whole array rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return downloadSize;

    }

    /**
     * Inserts or updates workbook rows for the current user, keyed on the pair workbook_id and
     * downloadedby, so the same workbook downloaded by two users on one device is kept as two
     * rows. The cover image name is collected for download but no image size is added, so
     * downloadSize comes back exactly as it was passed in.
     */
    public double addWorkBook(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName,String order_date){
        SQLiteDatabase database = this.getWritableDatabase();
        Log.i("USEm","addWorkBook");
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);
                Log.i("USEm","addWorkBook"+i+jObj.toString());
                // Same 14-character naming rule as the question images; a value shorter than that
                // aborts the whole call.
                if(!jObj.get("image").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("image").toString().substring(jObj.get("image").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("image").toString().substring(jObj.get("image").toString().length() - 14));
                }


                // The current user id decides which row counts as existing and is stored on newly
                // inserted rows.
                SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                String downloadedby = prefs.getString("userID", "");



                // Create the select query
                String selectQuery = "SELECT workbook_id FROM workbook WHERE workbook_id = ? and downloadedby = ? ";

                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString(), downloadedby});
                // The JSON id becomes workbook_id. The update branch leaves downloadedby out
                // because the matched row already holds it; the insert branch below adds it.
                if (cursor.moveToFirst()) {
                    values.put("workbook_id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("level_name", jObj.get("level_name").toString().isEmpty()?"":jObj.get("level_name").toString());
                    values.put("sorting_level", jObj.get("sorting_level").toString().isEmpty()?"":jObj.get("sorting_level").toString());
                    values.put("author_name", jObj.get("author_name").toString().isEmpty()?"":jObj.get("author_name").toString());
                    values.put("subject_name", jObj.get("subject_name").toString().isEmpty()?"":jObj.get("subject_name").toString());
                    values.put("workbook_code", jObj.get("workbook_code").toString().isEmpty()?"":jObj.get("workbook_code").toString());
                    values.put("workbook_name", jObj.get("workbook_name").toString().isEmpty()?"":jObj.get("workbook_name").toString());
                    values.put("workbook_desc", jObj.get("workbook_desc").toString().isEmpty()?"":jObj.get("workbook_desc").toString());
                    values.put("image", jObj.get("image").toString().isEmpty()?"":jObj.get("image").toString());
                    values.put("download_date", jObj.get("download_date").toString().isEmpty()?"":jObj.get("download_date").toString());
                    values.put("last_update_date", jObj.get("last_update_date").toString().isEmpty()?"":jObj.get("last_update_date").toString());
                    values.put("is_trial", jObj.get("is_trial").toString().isEmpty()?"":jObj.get("is_trial").toString());
                    values.put("expiry_date", jObj.get("expiry_date").toString().isEmpty()?"":jObj.get("expiry_date").toString());
                    // order_date comes from the parameter, not from the JSON, so every row of one
                    // call gets the same value. dl is not set here at all; setDLCompleted turns it
                    // to "1" once the download finishes.
                    values.put("order_date", order_date.toString().isEmpty()?"":order_date.toString());


                    database.update("workbook", values, "workbook_id =? and downloadedby = ?", new String[]{jObj.get("id").toString(), downloadedby});
                    values.clear();
                } else {
                    values.put("workbook_id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("level_name", jObj.get("level_name").toString().isEmpty()?"":jObj.get("level_name").toString());
                    values.put("sorting_level", jObj.get("sorting_level").toString().isEmpty()?"":jObj.get("sorting_level").toString());
                    values.put("author_name", jObj.get("author_name").toString().isEmpty()?"":jObj.get("author_name").toString());
                    values.put("subject_name", jObj.get("subject_name").toString().isEmpty()?"":jObj.get("subject_name").toString());
                    values.put("workbook_code", jObj.get("workbook_code").toString().isEmpty()?"":jObj.get("workbook_code").toString());
                    values.put("workbook_name", jObj.get("workbook_name").toString().isEmpty()?"":jObj.get("workbook_name").toString());
                    values.put("workbook_desc", jObj.get("workbook_desc").toString().isEmpty()?"":jObj.get("workbook_desc").toString());
                    values.put("image", jObj.get("image").toString().isEmpty()?"":jObj.get("image").toString());
                    values.put("download_date", jObj.get("download_date").toString().isEmpty()?"":jObj.get("download_date").toString());
                    values.put("last_update_date", jObj.get("last_update_date").toString().isEmpty()?"":jObj.get("last_update_date").toString());
                    values.put("is_trial", jObj.get("is_trial").toString().isEmpty()?"":jObj.get("is_trial").toString());
                    values.put("expiry_date", jObj.get("expiry_date").toString().isEmpty()?"":jObj.get("expiry_date").toString());
                    values.put("downloadedby", downloadedby);
                    values.put("order_date", order_date.toString().isEmpty()?"":order_date.toString());
                    // A new row gets no dl value from this method, so getAllWorkbook will not list
                    // it until setDLCompleted runs.
                    database.insertWithOnConflict("workbook", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }


            database.setTransactionSuccessful();
        } catch (Exception e){
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return downloadSize;

    }

    /**
     * Lists a workbook's non-deleted chapters in sorting order. Columns are read by position:
     * index 0 as the id and index 2 as the name, so a change to the chapter table's column order
     * changes what is shown.
     */
    public ArrayList<ChapterItem> getWorkbookChapters(String work_book_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<ChapterItem> chapterlist = new ArrayList<ChapterItem>();
        String selectQuery = "SELECT * FROM chapter where fk_workbook_id=? and deleted=0 order by sorting";
        Log.i("USEm", selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(work_book_id)});
        if (cursor.moveToFirst()) {
            do {

                Log.i("USEm", "chapter name" +cursor.getString(2));

                // ChapterItem takes the id first and the name second.
                chapterlist.add(new ChapterItem (cursor.getString(0), cursor.getString(2)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (chapterlist.size() > 0) {
        }
        return chapterlist;
    }


    /**
     * Lists a chapter's non-deleted subchapters in sorting order, each with a count of the
     * non-deleted questions in the table that matches its type. In "test" or "quiz" mode only
     * objective subchapters are listed.
     */
    public ArrayList<SubChapterItem> getWorkbookSubChapters(String chapter_id, String mode) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<SubChapterItem> subchapterlist = new ArrayList<SubChapterItem>();


        // The always-true 1==1 gives a base that the optional filters can be appended to with
        // "and". For mode "test" the finished text is "(1==1 and deleted=0  and
        // type='objective')"; for any other mode it is "(1==1 and deleted=0 )". The caller's mode
        // only chooses between these fixed strings.
        String condition = "(1==1 and deleted=0 ";

        if (mode.compareTo("test") == 0 || mode.compareTo("quiz") == 0) {
            condition += " and type='objective'";
        }

        condition += ")";

        String selectQuery = "SELECT * FROM subchapter where fk_chapter_id=? and " + condition + " order by sorting";
        Log.i("USEm", selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(chapter_id)});

        if (cursor.moveToFirst()) {
            do {

                // Index 2 is the subchapter type, and it picks which question table is counted; a
                // type other than the four below keeps the count "0".
                String type = cursor.getString(2);
                String numberOfQuestion = "0";


                if (type.compareTo("objective") == 0) {
                    // COUNT always returns exactly one row, so the loop runs once; a subchapter
                    // with no live questions gives "0".
                    String questionCountQuery = "SELECT count (question_objective.id) from question_objective  where question_objective.fk_subchapter_id=? and deleted=0";
                    Log.i("USEm", questionCountQuery);
                    Cursor questionCountCursor = database.rawQuery(questionCountQuery, new String[]{String.valueOf(cursor.getString(0))});

                    if (questionCountCursor.moveToFirst()) {
                        do {
                            numberOfQuestion = Integer.toString(questionCountCursor.getInt(0));
                        } while (questionCountCursor.moveToNext());
                    }
                    questionCountCursor.close();

                }  else if (type.compareTo("subjective") == 0) {
                    // Subjective subchapters count rows in question_subjective, under the same
                    // deleted = 0 rule.
                    String questionCountQuery = "SELECT count (question_subjective.id) from question_subjective  where question_subjective.fk_subchapter_id=? and deleted=0";
                    Log.i("USEm", questionCountQuery);
                    Cursor questionCountCursor = database.rawQuery(questionCountQuery, new String[]{String.valueOf(cursor.getString(0))});

                    if (questionCountCursor.moveToFirst()) {
                        do {
                            numberOfQuestion = Integer.toString(questionCountCursor.getInt(0));
                        } while (questionCountCursor.moveToNext());
                    }
                    questionCountCursor.close();
                }  else if (type.compareTo("subjective-structured") == 0) {
                    // Structured subchapters count their parent questions only; their
                    // sub-questions in the questionlist table are not added.
                    String questionCountQuery = "SELECT count (question_structured_subjective.id) from question_structured_subjective  where question_structured_subjective.fk_subchapter_id=? and deleted=0";
                    Log.i("USEm", questionCountQuery);
                    Cursor questionCountCursor = database.rawQuery(questionCountQuery, new String[]{String.valueOf(cursor.getString(0))});

                    if (questionCountCursor.moveToFirst()) {
                        do {
                            numberOfQuestion = Integer.toString(questionCountCursor.getInt(0));
                        } while (questionCountCursor.moveToNext());
                    }
                    questionCountCursor.close();
                }  else if (type.compareTo("note") == 0) {
                    // Note subchapters count parent rows in question_structured_subjective_note in
                    // the same way.
                    String questionCountQuery = "SELECT count (question_structured_subjective_note.id) from question_structured_subjective_note  where question_structured_subjective_note.fk_subchapter_id=? and deleted=0";
                    Log.i("USEm", questionCountQuery);
                    Cursor questionCountCursor = database.rawQuery(questionCountQuery, new String[]{String.valueOf(cursor.getString(0))});

                    if (questionCountCursor.moveToFirst()) {
                        do {
                            numberOfQuestion = Integer.toString(questionCountCursor.getInt(0));
                        } while (questionCountCursor.moveToNext());
                    }
                    questionCountCursor.close();
                }

                // Arguments are the id (index 0), the name (index 3) and the type, then "0" in the
                // slot that getWorkbookSubChaptersForBookmark fills with a bookmark count, and the
                // question count last.
                subchapterlist.add(new SubChapterItem(cursor.getString(0), cursor.getString(3), cursor.getString(2), "0",numberOfQuestion));
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (subchapterlist.size() > 0) {
        }


        return subchapterlist;
    }


    //Get Workbook WorkbookInfo
    public ArrayList<Object> getWorkbook_Chapters_SubChapters(String work_book_id, ArrayList list) {
        // Appends to the caller's list rather than to a new one, and returns that same list. The
        // result is flat: each chapter name as a String, followed by a Subchapter object for each
        // of its non-deleted subchapters. Chapter "A" with two subchapters and chapter "B" with
        // one give ["A", Subchapter, Subchapter, "B", Subchapter].
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM chapter where fk_workbook_id=? and deleted=0 order by sorting";
        Log.i("USEm", selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(work_book_id)});
        if (cursor.moveToFirst()) {
            do {

                // Index 2 of the chapter row is used as the name, as in getWorkbookChapters.
                list.add(cursor.getString(2));

                //select subchapter based on the chapter ID
                String subchapterselectQuery = "SELECT * FROM subchapter where fk_chapter_id=? and deleted=0 order by sorting";
                Log.i("USEm", subchapterselectQuery);
                // One subchapter query runs per chapter, keyed by the chapter id at index 0.
                Cursor subchaptercursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(cursor.getString(0))});
                if (subchaptercursor.moveToFirst()) {
                    do {

                        // Subchapter takes the name (index 3) first and the type (index 2) second.
                        list.add(new WorkBookInfoFragment.Subchapter(subchaptercursor.getString(3), subchaptercursor.getString(2)));

                    } while (subchaptercursor.moveToNext());
                }
                subchaptercursor.close();

            } while (cursor.moveToNext());
        }
        cursor.close();

        if (list.size() > 0) {
        }
        return list;
    }


    /**
     * Builds a question set from the subchapter ids and the question count held in static fields
     * of MainActivity, so those must be filled in before the call, and randomQuestionCount must be
     * an integer string or parseInt throws. For each id it loads every non-deleted question of
     * that subchapter's type with its bookmark flag. When the count is positive, it then keeps a
     * random sample of that size.
     */
    public ArrayList<Object> getSelectedQuestionList() {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");


        ArrayList<String> selectedSubchapterList = MainActivity.SelectedSubChapterIDList;
        int limitQuestion = Integer.parseInt(MainActivity.randomQuestionCount);

        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<Object> list = new ArrayList<Object>();

        int numberOfRandomeachSubchapter = (int) Math.floor(limitQuestion / selectedSubchapterList.size());
        int remainder = (int) Math.ceil(limitQuestion % selectedSubchapterList.size());

        Log.i("USEm", "numberOfRandomeachSubchapter" + numberOfRandomeachSubchapter);
        Log.i("USEm", "remainder" + remainder);

        for (int i = 0; i < selectedSubchapterList.size(); i++) {

            String subChapterId = selectedSubchapterList.get(i);
            //get and prepare subchapter
            String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id  where subchapter.id=? and subchapter.deleted=0";

            Log.i("USEm","getSelectedQuestionList"+subchapterselectQuery);
            String type = "";
	        String subChapterName = "";
	        String ChapterName = "";
            // The subchapter lookup includes only non-deleted subchapters. For a deleted or
            // unknown id, type stays "", no branch below matches, and that id adds no questions.
            Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
            if (subchapterCursor.moveToFirst()) {
                do {
                    type = subchapterCursor.getString(2);
	                subChapterName = subchapterCursor.getString(3);
	                ChapterName = subchapterCursor.getString(4);
                } while (subchapterCursor.moveToNext());
            }
            subchapterCursor.close();

            // Questions come out in sorting order within each subchapter, and subchapters follow
            // the order of the selected ids, until the sampling below reorders them.
            if (type.compareTo("objective") == 0) {
                //get and prepare question including check whether the question is bookmarked or not
                String questionselectQuery = "SELECT * FROM question_objective where fk_subchapter_id=? and deleted=0 order by sorting ";
                Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
                Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(subChapterId)});
                if (questionCursor.moveToFirst()) {
                    do {
                        ObjectiveQuestionItem question;


                        Boolean bookMark = false;
                        //check this question is bookmarked or not
                        String questionId = questionCursor.getString(0);
                        // A question counts as bookmarked when any bookmark row of the current
                        // user names its id; the bookmark row's contents are not read.
                        String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid = ?";
                        Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                        if (BookmarkCursor.moveToFirst()) {

                            bookMark = true;

                        }
                        BookmarkCursor.close();


                        question = new ObjectiveQuestionItem();
                        question.setId(questionCursor.getString(0));

                        question.setSubChapterID(subChapterId);
                        question.setChapterName(ChapterName);
                        question.setSubchapterName(subChapterName);

                        // Positional reads: 2 and 3 are the question text and image, 4 to 13
                        // alternate answer text and image for answers 1 to 5, then 14 is the
                        // correct answer and 15 and 16 are the explanation text and image. Index 1
                        // is not read, since the subchapter id comes from the loop.
                        question.setQuestionTxt(questionCursor.getString(2));
                        question.setQuestionImg(questionCursor.getString(3));
                        question.setAnswer1Txt(questionCursor.getString(4));
                        question.setAnswer1Img(questionCursor.getString(5));
                        question.setAnswer2Txt(questionCursor.getString(6));
                        question.setAnswer2Img(questionCursor.getString(7));
                        question.setAnswer3Txt(questionCursor.getString(8));
                        question.setAnswer3Img(questionCursor.getString(9));
                        question.setAnswer4Txt(questionCursor.getString(10));
                        question.setAnswer4Img(questionCursor.getString(11));
                        question.setAnswer5Txt(questionCursor.getString(12));
                        question.setAnswer5Img(questionCursor.getString(13));
                        question.setCorrectAnswer(questionCursor.getString(14));
                        question.setExplanationTxt(questionCursor.getString(15));
                        question.setExplanationImg(questionCursor.getString(16));
                        question.setBookMarked(bookMark);
                        list.add(question);


                    } while (questionCursor.moveToNext());
                }

                questionCursor.close();
            } else if (type.compareTo("subjective") == 0) {

                //get and prepare question including check whether the question is bookmarked or not
                String questionselectQuery = "SELECT * FROM question_subjective where fk_subchapter_id=? and deleted=0  order by sorting ";
                Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
                Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(subChapterId)});
                if (questionCursor.moveToFirst()) {
                    do {
                        SubjectiveQuestionItem question;

                        Boolean bookMark = false;
                        //check this question is bookmarked or not
                        String questionId = questionCursor.getString(0);
                        String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid=?";
                        Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                        if (BookmarkCursor.moveToFirst()) {
                            bookMark = true;
                        }
                        BookmarkCursor.close();


                        // Subjective rows are read by position too: 2 and 3 for the question, 4
                        // and 5 for the answer, 6 and 7 for the explanation.
                        question = new SubjectiveQuestionItem();
                        question.setId(questionCursor.getString(0));

                        question.setSubChapterID(subChapterId);
                        question.setChapterName(ChapterName);
                        question.setSubchapterName(subChapterName);

                        question.setQuestionTxt(questionCursor.getString(2));
                        question.setQuestionImg(questionCursor.getString(3));
                        question.setAnswerTxt(questionCursor.getString(4));
                        question.setAnswerImg(questionCursor.getString(5));
                        question.setExplanationTxt(questionCursor.getString(6));
                        question.setExplanationImg(questionCursor.getString(7));
                        question.setBookMarked(bookMark);
                        list.add(question);

                    } while (questionCursor.moveToNext());
                }

                questionCursor.close();
            } else if (type.compareTo("subjective-structured") == 0) {

                //get and prepare question including check whether the question is bookmarked or not
                String questionselectQuery = "SELECT * FROM question_structured_subjective where fk_subchapter_id=? and deleted=0  order by sorting ";
                Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
                Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(subChapterId)});
                if (questionCursor.moveToFirst()) {
                    do {
                        StructuredSubjectiveQuestionItem question;

                        Boolean bookMark = false;
                        //check this question is bookmarked or not
                        String questionId = questionCursor.getString(0);
                        String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid=?";
                        Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                        if (BookmarkCursor.moveToFirst()) {
                            bookMark = true;
                        }
                        BookmarkCursor.close();


                        // Only the clarification text and image are read from the parent row; the
                        // sub-questions are not loaded by this query.
                        question = new StructuredSubjectiveQuestionItem();
                        System.out.println(" questionCursor.getString(3) : "+questionCursor.getString(3));
                        question.setId(questionCursor.getString(0));
                        question.setSubChapterID(subChapterId);
                        question.setChapterName(ChapterName);
                        question.setSubChapterName(subChapterName);
                        question.setClarificationTxt(questionCursor.getString(2));
                        question.setClarificationImg(questionCursor.getString(3));
                        question.setBookMarked(bookMark);
                        // Called last, once the id and names are set on the item.
                        question.populateQuestionList();
                        list.add(question);
                    } while (questionCursor.moveToNext());
                }

                questionCursor.close();

            }else if (type.compareTo("note") == 0) {

                //get and prepare question including check whether the question is bookmarked or not
                String questionselectQuery = "SELECT * FROM question_structured_subjective_note where fk_subchapter_id=? and deleted=0  order by sorting ";
                Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
                Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(subChapterId)});
                if (questionCursor.moveToFirst()) {
                    do {
                        StructuredSubjectiveQuestionItem_note question_note;

                        Boolean bookMark = false;
                        //check this question is bookmarked or not
                        String questionId = questionCursor.getString(0);
                        String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid=?";
                        Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                        if (BookmarkCursor.moveToFirst()) {
                            bookMark = true;
                        }
                        BookmarkCursor.close();


                        // Note-type subchapters produce the _note item class, filled in the same
                        // way as the structured item above.
                        question_note = new StructuredSubjectiveQuestionItem_note();
                        question_note.setId(questionCursor.getString(0));
                        question_note.setSubChapterID(subChapterId);
                        question_note.setChapterName(ChapterName);
                        question_note.setSubChapterName(subChapterName);
                        question_note.setClarificationTxt(questionCursor.getString(2));
                        question_note.setClarificationImg(questionCursor.getString(3));
                        question_note.setBookMarked(bookMark);
                        question_note.populateQuestionList();
                        list.add(question_note);
                    } while (questionCursor.moveToNext());
                }

                questionCursor.close();

            }
        }


        // Sampling runs only when there is something to pick and the limit is positive; otherwise
        // every collected question is returned in load order. A limit above the pool size shrinks
        // to the pool size, so asking for 20 from 12 returns all 12 in random order.
        if (list.size() > 0 && limitQuestion > 0) {

            if(list.size() < limitQuestion){
                limitQuestion = list.size();
            }

            Log.i("USEm", "limitQuestion" + limitQuestion);

            //randomly pick limitQuestion questions without repetition
            ArrayList<Object> rst = new ArrayList<Object>();
            Random rand = new Random();
            // Draws without repetition by removing a random index each time: from 5 questions with
            // a limit of 3, nextInt picks from 5, then 4, then 3 remaining, so 3 distinct
            // questions come back and the other 2 are dropped.
            for (int i = 0; i < limitQuestion; i++) {
                Object uniq = list.remove(rand.nextInt(list.size()));
                rst.add(uniq);
                Log.i("USEm", "i" + i);
            }
            // The result is rebuilt from the draws, so its order is the draw order, not the
            // sorting order.
            list = rst;

        }
        return list;

    }


    /**
     * Loads the live sub-questions of one structured question by parent id. No ORDER BY is given,
     * so the order is whatever SQLite returns. Indexes 2 to 7 are read as question text and image,
     * answer text and image, and explanation text and image.
     */
    public ArrayList<StructuredSubjectiveQuestionListItem> getStructuredSubjectiveQuestionList(String questionId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<StructuredSubjectiveQuestionListItem> Questionlist = new ArrayList<StructuredSubjectiveQuestionListItem>();

        String selectQuery = "SELECT * FROM question_structured_subjective_questionlist where question_structured_subjective_id=? and deleted=0";
        Log.i("USEm","getStructuredSubjectiveQuestionList"+selectQuery);
        // An id with no sub-questions gives an empty list.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(questionId)});
        if (cursor.moveToFirst()) {
            do {
                Log.i("USEm","cursor.getString(7)"+cursor.getString(7));
                StructuredSubjectiveQuestionListItem question = new StructuredSubjectiveQuestionListItem();

                question.setQuestionText(cursor.getString(2));
                question.setQuestionImg(cursor.getString(3));
                question.setAnswerTxt(cursor.getString(4));
                question.setAnswerImg(cursor.getString(5));
                question.setExplanationTxt(cursor.getString(6));
                question.setExplanationImg(cursor.getString(7));

                Questionlist.add(question);
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (Questionlist.size() > 0) {
        }
        return Questionlist;
    }


    /**
     * Same read as getStructuredSubjectiveQuestionList, run against the note sub-question table.
     */
    public ArrayList<StructuredSubjectiveQuestionListItem_note> getStructuredSubjectiveQuestionList_note(String questionId) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<StructuredSubjectiveQuestionListItem_note> Questionlist = new ArrayList<StructuredSubjectiveQuestionListItem_note>();

        String selectQuery = "SELECT * FROM question_structured_subjective_questionlist_note where question_structured_subjective_id=? and deleted=0";
        Log.i("USEm","getStructuredSubjectiveQuestionListNote****"+selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(questionId)});
        if (cursor.moveToFirst()) {
            do {
                StructuredSubjectiveQuestionListItem_note question = new StructuredSubjectiveQuestionListItem_note();

                question.setQuestionText(cursor.getString(2));
                question.setQuestionImg(cursor.getString(3));
                question.setAnswerTxt(cursor.getString(4));
                question.setAnswerImg(cursor.getString(5));
                question.setExplanationTxt(cursor.getString(6));
                question.setExplanationImg(cursor.getString(7));

                Log.i("USEm","getStructuredSubjectiveQuestionList_noteQ****"+cursor.getString(2));
                Questionlist.add(question);
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (Questionlist.size() > 0) {
        }
        return Questionlist;
    }




    /**
     * Lists every bookmark of the current user, then adds the subchapter id and name, the chapter
     * name and the workbook id from the question's own table, chosen by the stored question type.
     * The stored level, subject and workbook name are copies that addBookMark made when saving,
     * not live joins.
     */
    public ArrayList<BookmarkItem> getBookMarkList() {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<BookmarkItem> BookMarklist = new ArrayList<BookmarkItem>();

        String selectQuery = "SELECT * FROM bookmark where userid= ? ";
        Log.i("USEm","getBookMarkList"+selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{userID});
        if (cursor.moveToFirst()) {
            do {
                BookmarkItem bookMark = new BookmarkItem();
                // Columns by position: 0 id, 1 date, 2 level, 3 subject, 4 workbook name, 5
                // question type, 6 question id.
                int bookMarkId = cursor.getInt(0);
                bookMark.setId(bookMarkId);

                bookMark.setDate(cursor.getString(1));
                bookMark.setWorkbook_level(cursor.getString(2));
                bookMark.setWorkbook_subject(cursor.getString(3));
                bookMark.setWorkbook_name(cursor.getString(4));
                bookMark.setQuestion_type(cursor.getString(5));
                bookMark.setQuestion_id(cursor.getString(6));

                // look up subchapter, chapter and workbook of the bookmarked question
                String type = bookMark.getQuestion_type();

                if (type.compareTo("objective") == 0) {
                    // Left joins keep the question row even when its subchapter or chapter is
                    // gone, leaving those names null. If the question itself is missing, no row
                    // comes back and the extra fields stay unset. Column 2 (fk_chapter_id) is
                    // selected but not read.
                    String selectSubChapterQuery = "SELECT question_objective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_objective left join subchapter on question_objective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_objective.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {
                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                }  else if (type.compareTo("subjective") == 0) {
                    // Subjective bookmarks start the same join chain from question_subjective.
                    String selectSubChapterQuery = "SELECT question_subjective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_subjective left join subchapter on question_subjective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_subjective.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {
                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                }  else if (type.compareTo("subjective-structured") == 0) {
                    // Structured bookmarks start the chain from the parent question table, since
                    // bookmarks point at parents.
                    String selectSubChapterQuery = "SELECT question_structured_subjective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_structured_subjective left join subchapter on question_structured_subjective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_structured_subjective.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {
                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                } else if (type.compareTo("note") == 0) {
                    // Note bookmarks start the chain from question_structured_subjective_note.
                    String selectSubChapterQuery = "SELECT question_structured_subjective_note.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_structured_subjective_note left join subchapter on question_structured_subjective_note.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_structured_subjective_note.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {
                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                }
                // A bookmark whose type matches none of the four branches is still listed, with
                // only its stored columns filled in.
                BookMarklist.add(bookMark);

            } while (cursor.moveToNext());
        }

        cursor.close();

        if (BookMarklist.size() > 0) {
        }
        return BookMarklist;
    }

    /**
     * Stores a bookmark for the current user, with the level, subject and workbook names copied
     * from the question's workbook at this moment, so later bookmark lists can show them without a
     * join. Only the date, question type and question id are taken from the item passed in.
     */
    public String addBookMark(BookmarkItem bookMark){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        String userID = prefs.getString("userID", "");

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        String type = bookMark.getQuestion_type();
        String question_id = bookMark.getQuestion_id();
        String level_name="", subject_name="", workbook_name="";
        // The question type chooses which question table starts the join. An unknown type skips
        // the lookup, and the three names stay "". A missing link in the left joins gives null
        // names, and ContentValues stores those as NULL.
        if (type.compareTo("objective") == 0) {
            String selectSubChapterQuery = "SELECT question_objective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id, workbook.level_name,workbook.subject_name,workbook.workbook_name FROM question_objective left join subchapter on question_objective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_objective.id=?";
            Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
            Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(question_id)});
            // When several workbook rows share this id, as happens when more than one user
            // downloaded it, the join returns one row for each and the loop keeps the last one's
            // names.
            if (subChaptercursor.moveToFirst()) {
                do {

                    level_name = subChaptercursor.getString(5);
                    subject_name = subChaptercursor.getString(6);
                    workbook_name = subChaptercursor.getString(7);

                } while (subChaptercursor.moveToNext());
            }
            subChaptercursor.close();
        }  else if (type.compareTo("subjective") == 0) {
            // Same lookup for subjective questions, reading the names from indexes 5 to 7.
            String selectSubChapterQuery = "SELECT question_subjective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id, workbook.level_name,workbook.subject_name,workbook.workbook_name FROM question_subjective left join subchapter on question_subjective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_subjective.id=?";
            Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
            Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(question_id)});
            if (subChaptercursor.moveToFirst()) {
                do {

                    level_name = subChaptercursor.getString(5);
                    subject_name = subChaptercursor.getString(6);
                    workbook_name = subChaptercursor.getString(7);

                } while (subChaptercursor.moveToNext());
            }
            subChaptercursor.close();
        }  else if (type.compareTo("subjective-structured") == 0) {
            // Structured questions use the parent question table for the same lookup.
            String selectSubChapterQuery = "SELECT question_structured_subjective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id, workbook.level_name,workbook.subject_name,workbook.workbook_name FROM question_structured_subjective left join subchapter on question_structured_subjective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_structured_subjective.id=?";
            Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
            Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(question_id)});
            if (subChaptercursor.moveToFirst()) {
                do {

                    level_name = subChaptercursor.getString(5);
                    subject_name = subChaptercursor.getString(6);
                    workbook_name = subChaptercursor.getString(7);

                } while (subChaptercursor.moveToNext());
            }
            subChaptercursor.close();
        } else if (type.compareTo("note") == 0) {
                // Note questions use question_structured_subjective_note for the same lookup.
                String selectSubChapterQuery = "SELECT question_structured_subjective_note.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id, workbook.level_name,workbook.subject_name,workbook.workbook_name FROM question_structured_subjective_note left join subchapter on question_structured_subjective_note.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_structured_subjective_note.id=?";
                Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(question_id)});
                if (subChaptercursor.moveToFirst()) {
                    do {

                        level_name = subChaptercursor.getString(5);
                        subject_name = subChaptercursor.getString(6);
                        workbook_name = subChaptercursor.getString(7);

                    } while (subChaptercursor.moveToNext());
                }
                subChaptercursor.close();
        }


        // The lookups above run outside the transaction; only the insert is inside it.
        database.beginTransaction();
        try {

            values.put("bookmark_date", bookMark.getDate());
            values.put("level_name", level_name);
            values.put("subject_name", subject_name);
            values.put("workbook_name", workbook_name);
            values.put("question_type", bookMark.getQuestion_type());
            values.put("fk_question_id", bookMark.getQuestion_id());
            // Ties the bookmark to the current user, so every bookmark query filters it by this
            // value.
            values.put("userid",userID);

            // With REPLACE, an insert that clashes with a unique constraint replaces the old row
            // instead of failing; which columns are unique is set by the schema in the asset.
            database.insertWithOnConflict("bookmark","", values, SQLiteDatabase.CONFLICT_REPLACE);
            values.clear();

            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            return "SUCCESS";
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";

    }


    /**
     * Deletes one bookmark by its numeric id. The id is an int, so joining it into the where
     * clause can only produce a number.
     */
    public String removeBookMark(int id){

        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {

            database.delete("bookmark", "bookmark.id = "+id, null);
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            return "SUCCESS";
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";

    }


    /**
     * Loads one question by id as the item class for its type, with its bookmark flag and its
     * chapter and subchapter names. The item is created before the query, so an id with no row
     * returns an empty item of the right class, and a type other than the four known ones returns
     * null. Deleted questions and subchapters are not filtered out here.
     */
    public Object getQuestion(String question_id, String question_type){
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");
        SQLiteDatabase database = this.getWritableDatabase();
        Object myObject = null;

        if (question_type.compareTo("objective") == 0) {
            //get and prepare question including check whether the question is bookmarked or not
            String questionselectQuery = "SELECT * FROM question_objective where id=?";
            Log.i("USEm","getQuestion"+questionselectQuery);
            Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(question_id)});
            ObjectiveQuestionItem question = new ObjectiveQuestionItem();
            myObject = question;
            if (questionCursor.moveToFirst()) {
                do {


                    Boolean bookMark = false;
                    //check this question is bookmarked or not
                    String questionId = questionCursor.getString(0);
                    String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid=?";
                    Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                    if (BookmarkCursor.moveToFirst()) {
                        bookMark = true;
                    }
                    BookmarkCursor.close();

                    // Index 1 is the question's subchapter id, used to look up its names.
                    String subChapterId = questionCursor.getString(1);
                    //get and prepare subchapter
                    String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id  where subchapter.id=?";
                    Log.i("USEm","getQuestion"+subchapterselectQuery);
                    String type = "";
                    String subChapterName = "";
                    String ChapterName = "";
                    Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
                    if (subchapterCursor.moveToFirst()) {
                        do {
                            type = subchapterCursor.getString(2);
                            subChapterName = subchapterCursor.getString(3);
                            ChapterName = subchapterCursor.getString(4);
                        } while (subchapterCursor.moveToNext());
                    }
                    subchapterCursor.close();


                    // Same positional mapping as in getSelectedQuestionList: 2 and 3 question, 4
                    // to 13 the five answers, 14 correct answer, 15 and 16 explanation.
                    question.setId(questionCursor.getString(0));
                    question.setSubChapterID(subChapterId);
                    question.setChapterName(ChapterName);
                    question.setSubchapterName(subChapterName);
                    question.setQuestionTxt(questionCursor.getString(2));
                    question.setQuestionImg(questionCursor.getString(3));
                    question.setAnswer1Txt(questionCursor.getString(4));
                    question.setAnswer1Img(questionCursor.getString(5));
                    question.setAnswer2Txt(questionCursor.getString(6));
                    question.setAnswer2Img(questionCursor.getString(7));
                    question.setAnswer3Txt(questionCursor.getString(8));
                    question.setAnswer3Img(questionCursor.getString(9));
                    question.setAnswer4Txt(questionCursor.getString(10));
                    question.setAnswer4Img(questionCursor.getString(11));
                    question.setAnswer5Txt(questionCursor.getString(12));
                    question.setAnswer5Img(questionCursor.getString(13));
                    question.setCorrectAnswer(questionCursor.getString(14));
                    question.setExplanationTxt(questionCursor.getString(15));
                    question.setExplanationImg(questionCursor.getString(16));
                    question.setBookMarked(bookMark);


                } while (questionCursor.moveToNext());
            }

            questionCursor.close();
        } else if (question_type.compareTo("subjective") == 0) {


            //get and prepare question including check whether the question is bookmarked or not
            String questionselectQuery = "SELECT * FROM question_subjective where id=?";
            Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
            Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(question_id)});
            // Created before the query, so a missing id still returns a SubjectiveQuestionItem,
            // with only its defaults.
            SubjectiveQuestionItem question = new SubjectiveQuestionItem();

            myObject = question;

            if (questionCursor.moveToFirst()) {
                do {



                    Boolean bookMark = false;
                    //check this question is bookmarked or not
                    String questionId = questionCursor.getString(0);
                    String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid=?";
                    Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                    if (BookmarkCursor.moveToFirst()) {
                        bookMark = true;
                    }
                    BookmarkCursor.close();

                    String subChapterId = questionCursor.getString(1);
                    //get and prepare subchapter
                    String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id  where subchapter.id=?";
                    Log.i("USEm","getQuestion"+subchapterselectQuery);
                    String type = "";
                    String subChapterName = "";
                    String ChapterName = "";
                    Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
                    if (subchapterCursor.moveToFirst()) {
                        do {
                            type = subchapterCursor.getString(2);
                            subChapterName = subchapterCursor.getString(3);
                            ChapterName = subchapterCursor.getString(4);
                        } while (subchapterCursor.moveToNext());
                    }
                    subchapterCursor.close();


                    question.setId(questionCursor.getString(0));
                    question.setSubChapterID(subChapterId);
                    question.setChapterName(ChapterName);
                    question.setSubchapterName(subChapterName);

                    question.setQuestionTxt(questionCursor.getString(2));
                    question.setQuestionImg(questionCursor.getString(3));
                    question.setAnswerTxt(questionCursor.getString(4));
                    question.setAnswerImg(questionCursor.getString(5));
                    question.setExplanationTxt(questionCursor.getString(6));
                    question.setExplanationImg(questionCursor.getString(7));
                    question.setBookMarked(bookMark);


                } while (questionCursor.moveToNext());
            }

            questionCursor.close();
        } else if (question_type.compareTo("subjective-structured") == 0) {
            // For structured questions the item is also created first and returned even when no
            // row matches.
            StructuredSubjectiveQuestionItem question = new StructuredSubjectiveQuestionItem();
            myObject = question;

            //get and prepare question including check whether the question is bookmarked or not
            String questionselectQuery = "SELECT * FROM question_structured_subjective where id=?";
            Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
            Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(question_id)});

            if (questionCursor.moveToFirst()) {
                do {



                    Boolean bookMark = false;
                    //check this question is bookmarked or not
                    String questionId = questionCursor.getString(0);
                    String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid = ?";
                    Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                    if (BookmarkCursor.moveToFirst()) {
                        bookMark = true;
                    }
                    BookmarkCursor.close();

                    String subChapterId = questionCursor.getString(1);
                    //get and prepare subchapter
                    String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id  where subchapter.id=?";
                    Log.i("USEm","getQuestion"+subchapterselectQuery);
                    String type = "";
                    String subChapterName = "";
                    String ChapterName = "";
                    Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
                    if (subchapterCursor.moveToFirst()) {
                        do {
                            type = subchapterCursor.getString(2);
                            subChapterName = subchapterCursor.getString(3);
                            ChapterName = subchapterCursor.getString(4);
                        } while (subchapterCursor.moveToNext());
                    }
                    subchapterCursor.close();


                    question.setId(questionCursor.getString(0));
                    question.setSubChapterID(subChapterId);
                    question.setChapterName(ChapterName);
                    question.setSubChapterName(subChapterName);

                    question.setClarificationTxt(questionCursor.getString(2));
                    question.setClarificationImg(questionCursor.getString(3));
                    question.setBookMarked(bookMark);
                    // Called after the id and names are set, as in getSelectedQuestionList.
                    question.populateQuestionList();

                } while (questionCursor.moveToNext());
            }

            questionCursor.close();

        } else if (question_type.compareTo("note") == 0) {
            // Note questions use the _note item class and the note parent table.
            StructuredSubjectiveQuestionItem_note question_note = new StructuredSubjectiveQuestionItem_note();
            myObject = question_note;

            //get and prepare question including check whether the question is bookmarked or not
            String questionselectQuery = "SELECT * FROM question_structured_subjective_note where id=?";
            Log.i("USEm","getSelectedQuestionList"+questionselectQuery);
            Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(question_id)});

            if (questionCursor.moveToFirst()) {
                do {



                    Boolean bookMark = false;
                    //check this question is bookmarked or not
                    String questionId = questionCursor.getString(0);
                    String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid = ?";
                    Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                    if (BookmarkCursor.moveToFirst()) {
                        bookMark = true;
                    }
                    BookmarkCursor.close();

                    String subChapterId = questionCursor.getString(1);
                    //get and prepare subchapter
                    String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id  where subchapter.id=?";
                    Log.i("USEm","getQuestion"+subchapterselectQuery);
                    String type = "";
                    String subChapterName = "";
                    String ChapterName = "";
                    Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
                    if (subchapterCursor.moveToFirst()) {
                        do {
                            type = subchapterCursor.getString(2);
                            subChapterName = subchapterCursor.getString(3);
                            ChapterName = subchapterCursor.getString(4);
                        } while (subchapterCursor.moveToNext());
                    }
                    subchapterCursor.close();


                    question_note.setId(questionCursor.getString(0));
                    question_note.setSubChapterID(subChapterId);
                    question_note.setChapterName(ChapterName);
                    question_note.setSubChapterName(subChapterName);

                    question_note.setClarificationTxt(questionCursor.getString(2));
                    question_note.setClarificationImg(questionCursor.getString(3));
                    question_note.setBookMarked(bookMark);
                    question_note.populateQuestionList();

                } while (questionCursor.moveToNext());
            }

            questionCursor.close();

        }

        return myObject;
    }

    /**
     * Saves one finished test: a summary row in test_history_2 for the current user, then one
     * test_history_question row per question holding its id and the user's answer. The summary and
     * each question row commit in separate transactions, so a three-question test takes four
     * commits. The only value returned is "SUCCESS".
     */
    public String addTestHistory(String percentage,String correct_answer_number, String test_date,String spend_time,ArrayList<ObjectiveQuestionItem> questionList){

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");

        Log.i("USEm", "Error in between database transaction=>addTestHistory" + questionList.size());
        SQLiteDatabase database = this.getWritableDatabase();
        long fk_test_history_id = 0;
        ContentValues values = new ContentValues();
        ContentValues questionValues = new ContentValues();

        database.beginTransaction();
        try {

            values.put("percentage", percentage);
            values.put("correct_answer_number", correct_answer_number);
            values.put("test_date",test_date);
            values.put("spend_time",spend_time);
            values.put("userid",userID);
            // The returned row id is the link stored on each question row below.
            fk_test_history_id = database.insertWithOnConflict("test_history_2","", values, SQLiteDatabase.CONFLICT_REPLACE);

            values.clear();

            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction=>addTestHistory" + e.getMessage());
        } finally {
            database.endTransaction();

        }



        // Each question gets its own transaction; a failed insert is logged and the loop moves on
        // to the next question.
        for (int i=0; i< questionList.size();i++){

            database.beginTransaction();
            try {
                // Only the question id and the chosen answer are stored; getTestHistory reloads
                // the question text from question_objective.
                questionValues.put("fk_question_id", questionList.get(i).getId());
                questionValues.put("user_answer", questionList.get(i).getUserAnswer());
                questionValues.put("fk_test_history_id",fk_test_history_id);

                database.insertWithOnConflict("test_history_question","", questionValues, SQLiteDatabase.CONFLICT_REPLACE);

                questionValues.clear();
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("USEm", "Error in between database transaction=>addTestHistory" + e.getMessage());
            } finally {
                database.endTransaction();
            }

        }
        return "SUCCESS";

    }

    /**
     * Rebuilds every test of the current user with its objective questions. The percentage,
     * correct count, date and time taken come straight from the stored summary strings. For each
     * question it adds the user's answer, a bookmark flag and a label list built as the questions
     * are read.
     */
    public ArrayList<TestHistoryItem> getTestHistory() {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");

        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<TestHistoryItem> testHistoryList = new ArrayList<TestHistoryItem>();
        String selectQuery = "SELECT * FROM test_history_2  where userid= ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{userID});
        if (cursor.moveToFirst()) {
            do {
                TestHistoryItem testHistory = new TestHistoryItem();
                // Columns by position: 0 id, 1 percentage, 2 correct count, 3 date, 4 time spent.
                int testHistoryId = cursor.getInt(0);
                testHistory.setId(testHistoryId);
                testHistory.setPercentage(cursor.getString(1));
                testHistory.setTotalNoOfCorrectAnswers(cursor.getString(2));
                testHistory.setTestDate(cursor.getString(3));
                testHistory.setTimeTaken(cursor.getString(4));

                ArrayList<String> workbookList = new ArrayList<String>();
                ArrayList<ObjectiveQuestionItem> questionList = new ArrayList<ObjectiveQuestionItem>();

                //fetch the questions of the test
                String questionTestHisorySelectQuery = "SELECT * FROM test_history_question where fk_test_history_id= "+testHistoryId+"";
                // testHistoryId is an int read from the row, so joining it into the SQL only
                // inserts a number.
                Cursor questionTestHisoryCursor = database.rawQuery(questionTestHisorySelectQuery, null);

                if (questionTestHisoryCursor.moveToFirst()){
                    do{
                        // In test_history_question, index 1 is the question id and index 2 the
                        // saved answer.
                        String question_id = questionTestHisoryCursor.getString(1);
                        String user_answer = questionTestHisoryCursor.getString(2);
                        String questionselectQuery = "SELECT * FROM question_objective where id=?";
                        Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(question_id)});
                        ObjectiveQuestionItem question = new ObjectiveQuestionItem();
                        if (questionCursor.moveToFirst()) {
                            do {

                                Boolean bookMark = false;
                                //check this question is bookmarked or not
                                String questionId = questionCursor.getString(0);
                                String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid=?";
                                Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                                if (BookmarkCursor.moveToFirst()) {
                                    bookMark = true;
                                }
                                BookmarkCursor.close();

                                String subChapterId = questionCursor.getString(1);
                                //get and prepare subchapter
                                String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name,workbook.workbook_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id  where subchapter.id=?";
                                Log.i("USEm", "getQuestion" + subchapterselectQuery);
                                String type = "";
                                String subChapterName = "";
                                String ChapterName = "";
                                String workBookName = "";
                                Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
                                if (subchapterCursor.moveToFirst()) {
                                    do {
                                        type = subchapterCursor.getString(2);
                                        subChapterName = subchapterCursor.getString(3);
                                        ChapterName = subchapterCursor.getString(4);
                                        workBookName = subchapterCursor.getString(5);
                                    } while (subchapterCursor.moveToNext());
                                }
                                // Example: "Book : Chapter 1 : Part A". Each
                                // workbook/chapter/subchapter triple is listed once, however many
                                // questions come from it. A missing name shows as "null", because
                                // string concatenation writes null that way.
                                String workBookInfo = workBookName + " : " + ChapterName + " : " + subChapterName;

                                // contains compares labels with equals, so two questions from the
                                // same subchapter add the label only once.
                                if(workbookList.contains(workBookInfo)){
                                }else{
                                    workbookList.add(workBookInfo);

                                }

                                subchapterCursor.close();

                                question.setId(questionCursor.getString(0));
                                question.setSubChapterID(subChapterId);
                                question.setChapterName(ChapterName);
                                question.setSubchapterName(subChapterName);
                                question.setQuestionTxt(questionCursor.getString(2));
                                question.setQuestionImg(questionCursor.getString(3));
                                question.setAnswer1Txt(questionCursor.getString(4));
                                question.setAnswer1Img(questionCursor.getString(5));
                                question.setAnswer2Txt(questionCursor.getString(6));
                                question.setAnswer2Img(questionCursor.getString(7));
                                question.setAnswer3Txt(questionCursor.getString(8));
                                question.setAnswer3Img(questionCursor.getString(9));
                                question.setAnswer4Txt(questionCursor.getString(10));
                                question.setAnswer4Img(questionCursor.getString(11));
                                question.setAnswer5Txt(questionCursor.getString(12));
                                question.setAnswer5Img(questionCursor.getString(13));
                                question.setCorrectAnswer(questionCursor.getString(14));
                                question.setExplanationTxt(questionCursor.getString(15));
                                question.setExplanationImg(questionCursor.getString(16));
                                question.setBookMarked(bookMark);
                                question.setUserAnswer(user_answer);

                            } while (questionCursor.moveToNext());
                        }
                        questionCursor.close();
                        // The item is added even when no question_objective row matched, so a test
                        // keeps one entry per saved question; such an entry has none of the fields
                        // set above.
                        questionList.add(question);

                    }while (questionTestHisoryCursor.moveToNext());
                }
                questionTestHisoryCursor.close();

                testHistory.setWorkbookList(workbookList);
                testHistory.setQuestionList(questionList);
                testHistoryList.add(testHistory);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return testHistoryList;
    }

    /**
     * Deletes the summary row with this id. Only test_history_2 is named here; what happens to the
     * linked test_history_question rows depends on the foreign keys declared in the asset schema,
     * which onOpen enforces.
     */
    public String removeTestHistory(int id){

        SQLiteDatabase database = this.getWritableDatabase();

        database.beginTransaction();
        try {
            database.delete("test_history_2", "test_history_2.id = "+id, null);
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            return "SUCCESS";
        } finally {
            database.endTransaction();
        }
        return "SUCCESS";

    }


    /**
     * Lists the current user's bookmarks whose question belongs to one subchapter, then fills in
     * the subchapter, chapter and workbook fields as getBookMarkList does. The subchapter type
     * picks the question table to join.
     */
    public ArrayList<BookmarkItem> getBookMarkListBySubChapterId(String subchapterId,String subcapterType) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");

        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<BookmarkItem> BookMarklist = new ArrayList<BookmarkItem>();

        String selectQuery = "";
        String[] selectionArgs = null;
        if (subcapterType.compareTo("objective") == 0) {
            // The WHERE test on the joined question column drops bookmarks that have no matching
            // question, so the left join acts like an inner join here.
            selectQuery = "SELECT bookmark.* FROM bookmark left join question_objective on bookmark.fk_question_id=question_objective.id where question_objective.fk_subchapter_id=? and bookmark.userid = ? ";
            selectionArgs = new String[]{String.valueOf(subchapterId), userID};
        }else  if (subcapterType.compareTo("subjective") == 0) {
            selectQuery = "SELECT bookmark.* FROM bookmark left join question_subjective on bookmark.fk_question_id=question_subjective.id where question_subjective.fk_subchapter_id=? and bookmark.userid = ? ";
            selectionArgs = new String[]{String.valueOf(subchapterId), userID};
        }else  if (subcapterType.compareTo("subjective-structured") == 0) {
            selectQuery = "SELECT bookmark.* FROM bookmark left join question_structured_subjective on bookmark.fk_question_id=question_structured_subjective.id where question_structured_subjective.fk_subchapter_id=? and bookmark.userid = ? ";
            selectionArgs = new String[]{String.valueOf(subchapterId), userID};
        }else  if (subcapterType.compareTo("note") == 0) {
            selectQuery = "SELECT bookmark.* FROM bookmark left join question_structured_subjective_note on bookmark.fk_question_id=question_structured_subjective_note.id where question_structured_subjective_note.fk_subchapter_id=? and bookmark.userid = ? ";
            selectionArgs = new String[]{String.valueOf(subchapterId), userID};
        }

        Log.i("USEm","getBookMarkList"+selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, selectionArgs);
        if (cursor.moveToFirst()) {
            do {
                BookmarkItem bookMark = new BookmarkItem();
                // Same column positions as in getBookMarkList: 0 id, 1 date, 2 to 4 the stored
                // workbook names, 5 type, 6 question id.
                int bookMarkId = cursor.getInt(0);
                bookMark.setId(bookMarkId);

                bookMark.setDate(cursor.getString(1));
                bookMark.setWorkbook_level(cursor.getString(2));
                bookMark.setWorkbook_subject(cursor.getString(3));
                bookMark.setWorkbook_name(cursor.getString(4));
                bookMark.setQuestion_type(cursor.getString(5));
                bookMark.setQuestion_id(cursor.getString(6));



                // look up subchapter, chapter and workbook of the bookmarked question
                String type = bookMark.getQuestion_type();

                // The stored type, not the subcapterType argument, chooses the follow-up lookup,
                // though both normally agree for rows that passed the join above.
                if (type.compareTo("objective") == 0) {
                    String selectSubChapterQuery = "SELECT question_objective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_objective left join subchapter on question_objective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_objective.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {

                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                }  else if (type.compareTo("subjective") == 0) {
                    String selectSubChapterQuery = "SELECT question_subjective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_subjective left join subchapter on question_subjective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_subjective.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {

                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                }  else if (type.compareTo("subjective-structured") == 0) {
                    String selectSubChapterQuery = "SELECT question_structured_subjective.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_structured_subjective left join subchapter on question_structured_subjective.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_structured_subjective.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {
                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                } else if (type.compareTo("note") == 0) {
                    String selectSubChapterQuery = "SELECT question_structured_subjective_note.fk_subchapter_id, subchapter.subchapter_name,subchapter.fk_chapter_id,chapter.chapter_name,chapter.fk_workbook_id FROM question_structured_subjective_note left join subchapter on question_structured_subjective_note.fk_subchapter_id=subchapter.id left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id where question_structured_subjective_note.id=?";
                    Log.i("USEm","selectSubChapterQuery"+selectSubChapterQuery);
                    Cursor subChaptercursor = database.rawQuery(selectSubChapterQuery, new String[]{String.valueOf(cursor.getString(6))});
                    if (subChaptercursor.moveToFirst()) {
                        do {
                            bookMark.setSubChapter_id(subChaptercursor.getString(0));
                            bookMark.setSubChapterName(subChaptercursor.getString(1));
                            bookMark.setChapterName(subChaptercursor.getString(3));
                            bookMark.setWorkbook_id(subChaptercursor.getString(4));
                        } while (subChaptercursor.moveToNext());
                    }
                    subChaptercursor.close();
                }
                BookMarklist.add(bookMark);
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (BookMarklist.size() > 0) {
        }
        return BookMarklist;
    }

    /**
     * Like getWorkbookSubChapters, but deleted subchapters are included, and each entry carries a
     * count of the current user's bookmarks instead of a question count.
     */
    public ArrayList<SubChapterItem> getWorkbookSubChaptersForBookmark(String chapter_id, String mode) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<SubChapterItem> subchapterlist = new ArrayList<SubChapterItem>();

        // With no deleted term the text is "(1==1)", or, in test and quiz mode, "(1==1 and
        // type='objective')".
        String condition = "(1==1";

        if (mode.compareTo("test") == 0 || mode.compareTo("quiz") == 0) {
            condition += " and type='objective'";
        }

        condition += ")";

        String selectQuery = "SELECT * FROM subchapter where fk_chapter_id=? and " + condition + " order by sorting";
        Log.i("USEm", selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(chapter_id)});

        if (cursor.moveToFirst()) {
            do {

                String type = cursor.getString(2);
                String bookMarkNo = "0";


                if (type.compareTo("objective") == 0) {
                    // Counts the current user's bookmarks whose question belongs to this
                    // subchapter. Bookmarks whose question row is missing fail the WHERE and are
                    // not counted.
                    String booomarkselectQuery = "SELECT count (bookmark.id)  FROM bookmark left join question_objective on bookmark.fk_question_id=question_objective.id  where question_objective.fk_subchapter_id=? and bookmark.userid = ?";

                    Log.i("USEm", booomarkselectQuery);
                    Cursor bookmarkcursor = database.rawQuery(booomarkselectQuery, new String[]{String.valueOf(cursor.getString(0)), userID});

                    if (bookmarkcursor.moveToFirst()) {
                        do {
                            // COUNT returns exactly one row, so the loop sets the count once; a
                            // subchapter with no bookmarks gives "0".
                            bookMarkNo = Integer.toString(bookmarkcursor.getInt(0));
                        } while (bookmarkcursor.moveToNext());
                    }
                    bookmarkcursor.close();
                } else if (type.compareTo("subjective") == 0) {
                    // Subjective bookmarks are counted through question_subjective, under the same
                    // user filter.
                    String booomarkselectQuery = "SELECT count (bookmark.id)  FROM bookmark left join question_subjective on bookmark.fk_question_id=question_subjective.id  where question_subjective.fk_subchapter_id=? and bookmark.userid = ?";

                    Log.i("USEm", booomarkselectQuery);
                    Cursor bookmarkcursor = database.rawQuery(booomarkselectQuery, new String[]{String.valueOf(cursor.getString(0)), userID});

                    if (bookmarkcursor.moveToFirst()) {
                        do {
                            bookMarkNo = Integer.toString(bookmarkcursor.getInt(0));
                        } while (bookmarkcursor.moveToNext());
                    }
                    bookmarkcursor.close();
                } else if (type.compareTo("subjective-structured") == 0) {
                    // Structured bookmarks are counted through the parent question table.
                    String booomarkselectQuery = "SELECT count (bookmark.id)  FROM bookmark left join question_structured_subjective on bookmark.fk_question_id=question_structured_subjective.id  where question_structured_subjective.fk_subchapter_id=? and bookmark.userid = ?";

                    Log.i("USEm", booomarkselectQuery);
                    Cursor bookmarkcursor = database.rawQuery(booomarkselectQuery, new String[]{String.valueOf(cursor.getString(0)), userID});

                    if (bookmarkcursor.moveToFirst()) {
                        do {
                            bookMarkNo = Integer.toString(bookmarkcursor.getInt(0));
                        } while (bookmarkcursor.moveToNext());
                    }
                    bookmarkcursor.close();
                }else if (type.compareTo("note") == 0) {
                    // Note bookmarks are counted through question_structured_subjective_note.
                    String booomarkselectQuery = "SELECT count (bookmark.id)  FROM bookmark left join question_structured_subjective_note on bookmark.fk_question_id=question_structured_subjective_note.id  where question_structured_subjective_note.fk_subchapter_id=? and bookmark.userid = ?";
                    Log.i("USEm", booomarkselectQuery);
                    Cursor bookmarkcursor = database.rawQuery(booomarkselectQuery, new String[]{String.valueOf(cursor.getString(0)), userID});

                    if (bookmarkcursor.moveToFirst()) {
                        do {
                            bookMarkNo = Integer.toString(bookmarkcursor.getInt(0));
                        } while (bookmarkcursor.moveToNext());
                    }
                    bookmarkcursor.close();
                }

                // The bookmark count goes in the fourth slot and "0" in the question-count slot,
                // the reverse of getWorkbookSubChapters.
                subchapterlist.add(new SubChapterItem(cursor.getString(0), cursor.getString(3), cursor.getString(2), bookMarkNo,"0"));
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (subchapterlist.size() > 0) {
        }


        return subchapterlist;
    }


    /**
     * Lists the current user's tests that include at least one question from the given workbook.
     * The score is recomputed from that workbook's questions alone instead of using the stored
     * percentage, and singlebook records whether the test also held questions from other
     * workbooks.
     */
    public ArrayList<TestHistoryItem> getTestHistoryBybookId(String bookId) {
        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userID = prefs.getString("userID", "");

        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<TestHistoryItem> testHistoryList = new ArrayList<TestHistoryItem>();
        ArrayList<String> testHistoryIDList = new ArrayList<String>();

        // The join yields one row for each question of a test whose subchapter, chapter and
        // workbook chain leads to this workbook, so one test can appear on several rows.
        String selectQuery = "SELECT * FROM test_history_2  left join test_history_question on test_history_2.id=test_history_question.fk_test_history_id left join question_objective on test_history_question.fk_question_id=question_objective.id left join subchapter on question_objective.fk_subchapter_id=subchapter.id  left join chapter on subchapter.fk_chapter_id=chapter.id  left join workbook on chapter.fk_workbook_id=workbook.workbook_id  where workbook.workbook_id=? and userid= ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(bookId), userID});
        if (cursor.moveToFirst()) {
            do {
                ArrayList<String> workbookList = new ArrayList<String>();
                ArrayList<ObjectiveQuestionItem> questionList = new ArrayList<ObjectiveQuestionItem>();


                TestHistoryItem testHistory = new TestHistoryItem();
                int testHistoryId = cursor.getInt(0);

                String testHistoryIdString = Integer.toString(testHistoryId);

                // Test ids already built are remembered: a test with four questions from this book
                // gives four joined rows, the first builds the item and the other three are
                // skipped.
                if(testHistoryIDList.contains(testHistoryIdString)){

                }else{
                    testHistoryIDList.add(testHistoryIdString);

                    testHistory.setId(testHistoryId);
                    // SELECT * puts test_history_2's columns first, so indexes 3 and 4 are still
                    // its date and time spent.
                    testHistory.setTestDate(cursor.getString(3));
                    testHistory.setTimeTaken(cursor.getString(4));

                    //check whether question for the book from another workbook
                    Boolean singleBook = true;
                    // Looks for any question of this test whose workbook is not the given one. A
                    // question whose join chain ends with no workbook has a NULL workbook_id, and
                    // NOT IN with NULL is not true, so such a question does not clear singleBook.
                    String questionTestHisorySelectQuerySingkeBook = "SELECT * FROM test_history_question left join question_objective on test_history_question.fk_question_id=question_objective.id left join subchapter on question_objective.fk_subchapter_id=subchapter.id  left join chapter on subchapter.fk_chapter_id=chapter.id  left join workbook on chapter.fk_workbook_id=workbook.workbook_id where workbook.workbook_id NOT IN (?) and  test_history_question.fk_test_history_id= "+testHistoryId+"";
                    Cursor questionTestHisoryCursorSingleBook = database.rawQuery(questionTestHisorySelectQuerySingkeBook, new String[]{String.valueOf(bookId)});
                    if (questionTestHisoryCursorSingleBook.moveToFirst()) {
                        singleBook = false;
                    }
                    questionTestHisoryCursorSingleBook.close();
                    testHistory.setSinglebook(singleBook);

                    // Loads only this workbook's questions, so the question list and both counts
                    // leave out the test's questions from other workbooks. test_history_question
                    // is the first table, so indexes 1 and 2 are its question id and saved answer.
                    String questionTestHisorySelectQuery = "SELECT * FROM test_history_question left join question_objective on test_history_question.fk_question_id=question_objective.id left join subchapter on question_objective.fk_subchapter_id=subchapter.id  left join chapter on subchapter.fk_chapter_id=chapter.id  left join workbook on chapter.fk_workbook_id=workbook.workbook_id where workbook.workbook_id=? and  test_history_question.fk_test_history_id= "+testHistoryId+"";
                    Cursor questionTestHisoryCursor = database.rawQuery(questionTestHisorySelectQuery, new String[]{String.valueOf(bookId)});

                    int totalNoQuestions=0, totalNoCorrectQuestions=0;
                    if (questionTestHisoryCursor.moveToFirst()){
                        do{
                            String question_id = questionTestHisoryCursor.getString(1);
                            String user_answer = questionTestHisoryCursor.getString(2);
                            String questionselectQuery = "SELECT * FROM question_objective where id=?";
                            Cursor questionCursor = database.rawQuery(questionselectQuery, new String[]{String.valueOf(question_id)});
                            ObjectiveQuestionItem question = new ObjectiveQuestionItem();
                            if (questionCursor.moveToFirst()) {
                                do {
                                    //get totalNoQuestions
                                    totalNoQuestions++;
                                    //get totalNoCorrectAnswers
                                    String correctAnswer = questionCursor.getString(14);
                                    // An answer counts as correct only when it equals
                                    // correct_answer exactly; compareTo is case-sensitive, so "a"
                                    // does not match "A".
                                    if(correctAnswer.compareTo(user_answer)==0){
                                        totalNoCorrectQuestions++;
                                    }

                                    // get question details
                                    Boolean bookMark = false;
                                    //check this question is bookmarked or not
                                    String questionId = questionCursor.getString(0);
                                    String BookMarkelectQuery = "SELECT * FROM bookmark where fk_question_id=? and userid= ?";
                                    Cursor BookmarkCursor = database.rawQuery(BookMarkelectQuery, new String[]{String.valueOf(questionId), userID});
                                    if (BookmarkCursor.moveToFirst()) {
                                        bookMark = true;
                                    }

                                    BookmarkCursor.close();

                                    String subChapterId = questionCursor.getString(1);
                                    //get and prepare subchapter
                                    String subchapterselectQuery = "SELECT subchapter.id ,subchapter.fk_chapter_id,subchapter.type,subchapter.subchapter_name, chapter.chapter_name,workbook.workbook_name FROM subchapter left join chapter on subchapter.fk_chapter_id=chapter.id left join workbook on chapter.fk_workbook_id=workbook.workbook_id  where subchapter.id=?";
                                    Log.i("USEm", "getQuestion" + subchapterselectQuery);
                                    String type = "";
                                    String subChapterName = "";
                                    String ChapterName = "";
                                    String workBookName = "";
                                    Cursor subchapterCursor = database.rawQuery(subchapterselectQuery, new String[]{String.valueOf(subChapterId)});
                                    if (subchapterCursor.moveToFirst()) {
                                        do {
                                            type = subchapterCursor.getString(2);
                                            subChapterName = subchapterCursor.getString(3);
                                            ChapterName = subchapterCursor.getString(4);
                                            workBookName = subchapterCursor.getString(5);
                                        } while (subchapterCursor.moveToNext());
                                    }
                                    // Built and deduplicated the same way as in getTestHistory.
                                    String workBookInfo = workBookName + " : " + ChapterName + " : " + subChapterName;

                                    if(workbookList.contains(workBookInfo)){
                                    }else{
                                        workbookList.add(workBookInfo);
                                    }

                                    subchapterCursor.close();

                                    question.setId(questionCursor.getString(0));
                                    question.setSubChapterID(subChapterId);
                                    question.setChapterName(ChapterName);
                                    question.setSubchapterName(subChapterName);
                                    question.setQuestionTxt(questionCursor.getString(2));
                                    question.setQuestionImg(questionCursor.getString(3));
                                    question.setAnswer1Txt(questionCursor.getString(4));
                                    question.setAnswer1Img(questionCursor.getString(5));
                                    question.setAnswer2Txt(questionCursor.getString(6));
                                    question.setAnswer2Img(questionCursor.getString(7));
                                    question.setAnswer3Txt(questionCursor.getString(8));
                                    question.setAnswer3Img(questionCursor.getString(9));
                                    question.setAnswer4Txt(questionCursor.getString(10));
                                    question.setAnswer4Img(questionCursor.getString(11));
                                    question.setAnswer5Txt(questionCursor.getString(12));
                                    question.setAnswer5Img(questionCursor.getString(13));
                                    question.setCorrectAnswer(questionCursor.getString(14));
                                    question.setExplanationTxt(questionCursor.getString(15));
                                    question.setExplanationImg(questionCursor.getString(16));
                                    question.setBookMarked(bookMark);
                                    question.setUserAnswer(user_answer);


                                } while (questionCursor.moveToNext());
                            }
                            questionCursor.close();
                            // Added whether or not the question row was found, as in
                            // getTestHistory.
                            questionList.add(question);

                        }while (questionTestHisoryCursor.moveToNext());
                    }
                    questionTestHisoryCursor.close();

                    int percentage = 0;
                    // Float division, then rounding: 3 correct out of 4 gives 0.75 and then 75,
                    // shown as "75%" with "3 answered correctly out of 4"; 2 out of 3 gives 66.67,
                    // which rounds to 67.
                    float percentageDecimal = (float) totalNoCorrectQuestions / (float) totalNoQuestions;
                    percentage = Math.round(percentageDecimal * 100);
                    testHistory.setWorkbookList(workbookList);
                    testHistory.setQuestionList(questionList);
                    testHistory.setPercentage(Integer.toString(percentage) + "%");
                    testHistory.setTotalNoOfCorrectAnswers(Integer.toString(totalNoCorrectQuestions) + " answered correctly out of " + Integer.toString(totalNoQuestions));
                    testHistoryList.add(testHistory);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        return testHistoryList;
    }

    /**
     * Lists the workbooks the current user has finished downloading (dl is '1'), highest id first.
     * Columns are read by position: indexes 13 and 15 are not read and index 16 is used as the
     * workbook id, so the workbook table's column order has to match these indexes.
     */
    public ArrayList<WorkbookListItem> getAllWorkbook() {
        ArrayList<WorkbookListItem> list = new ArrayList<WorkbookListItem>();
        SQLiteDatabase database = this.getWritableDatabase();

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String downloadedby = prefs.getString("userID", "");

        String selectQuery = "SELECT * FROM workbook where dl='1' and downloadedby= ? ORDER BY id DESC";
        // dl is compared with the text '1', the same value setDLCompleted writes.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{downloadedby});
        if (cursor.moveToFirst()) {
            do {
                WorkbookListItem workbook = new WorkbookListItem();
                workbook.setLevel_name(cursor.getString(1));
                workbook.setSubject_name(cursor.getString(2));
                workbook.setWorkbook_author(cursor.getString(3));
                workbook.setWorkbook_code(cursor.getString(4));
                workbook.setWorkbook_name(cursor.getString(5));
                workbook.setWorkbook_desc(cursor.getString(6));
                workbook.setImgUrl(cursor.getString(7));
                workbook.setDownload_date(cursor.getString(8));
                workbook.setLast_update_date(cursor.getString(9));
                workbook.setIs_trial(cursor.getString(10));
                workbook.setExpiry_date(cursor.getString(11));
                workbook.setOrder_date(cursor.getString(12));
                workbook.setSorting_level(cursor.getString(14));
                workbook.setWorkbookID(cursor.getString(16));

                list.add(workbook);
            } while (cursor.moveToNext());
        }

        cursor.close();

        if (list.size() > 0) {
        }
        return list;
    }

    /**
     * Returns the text of one objective question, or "" when no row matches; a NULL text comes
     * back as null. Unlike the two-argument getQuestion, it returns only this string, not an item.
     */
    public String getQuestion(String question_id) {

        String question_text = "";
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT question FROM question_objective WHERE id = ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(question_id)});
        if (cursor.moveToFirst()) {
            do {

                question_text = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return question_text;

    }


    /**
     * Returns a workbook's name by id, or "" when none is stored. The lookup ignores downloadedby,
     * so when several users' rows share the id, the last row read supplies the name.
     */
    public String getWorkbookNameByID(String workbook_id) {

        String workbook_name = "";
        SQLiteDatabase database = this.getWritableDatabase();
        String selectQuery = "SELECT workbook_name FROM workbook WHERE workbook_id = ?";

        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(workbook_id)});
        if (cursor.moveToFirst()) {
            do {

                workbook_name = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return workbook_name;

    }

    /**
     * Inserts or updates note-type structured questions in question_structured_subjective_note,
     * collecting only clarification_img for download, with the same single transaction and
     * rollback on error as addQuestionStructuredSubjective.
     */
    public double addQuestionStructuredSubjective_note(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);

                // Same 14-character naming and size summing as the other question methods; a value
                // shorter than 14 characters aborts the array.
                if (!jObj.get("clarification_img").toString().equals("")) {
                    listOfDL.add(Uri.encode(jObj.get("clarification_img").toString().substring(jObj.get("clarification_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("clarification_img").toString().substring(jObj.get("clarification_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("clarification_img_size").toString());
                }


                // Create the select query
                String selectQuery = "SELECT id FROM question_structured_subjective_note WHERE id = ? ";

                // Matched by the note question's own id; both branches store the same twelve
                // fields.
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {
                    values.put("id", jObj.get("id").toString().isEmpty() ? "" : jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty() ? "" : jObj.get("fk_subchapter_id").toString());
                    values.put("clarification", jObj.get("clarification").toString().isEmpty() ? "" : jObj.get("clarification").toString());
                    values.put("clarification_img", jObj.get("clarification_img").toString().isEmpty() ? "" : jObj.get("clarification_img").toString());
                    values.put("lock_status", jObj.get("lock_status").toString().isEmpty() ? "" : jObj.get("lock_status").toString());
                    values.put("lock_date", jObj.get("lock_date").toString().isEmpty() ? "" : jObj.get("lock_date").toString());
                    values.put("created_date", jObj.get("created_date").toString().isEmpty() ? "" : jObj.get("created_date").toString());
                    values.put("created_by", jObj.get("created_by").toString().isEmpty() ? "" : jObj.get("created_by").toString());
                    values.put("edited_date", jObj.get("edited_date").toString().isEmpty() ? "" : jObj.get("edited_date").toString());
                    values.put("edited_by", jObj.get("edited_by").toString().isEmpty() ? "" : jObj.get("edited_by").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("deleted").toString()));

                    database.update("question_structured_subjective_note", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    values.put("id", jObj.get("id").toString().isEmpty() ? "" : jObj.get("id").toString());
                    values.put("fk_subchapter_id", jObj.get("fk_subchapter_id").toString().isEmpty() ? "" : jObj.get("fk_subchapter_id").toString());
                    values.put("clarification", jObj.get("clarification").toString().isEmpty() ? "" : jObj.get("clarification").toString());
                    values.put("clarification_img", jObj.get("clarification_img").toString().isEmpty() ? "" : jObj.get("clarification_img").toString());
                    values.put("lock_status", jObj.get("lock_status").toString().isEmpty() ? "" : jObj.get("lock_status").toString());
                    values.put("lock_date", jObj.get("lock_date").toString().isEmpty() ? "" : jObj.get("lock_date").toString());
                    values.put("created_date", jObj.get("created_date").toString().isEmpty() ? "" : jObj.get("created_date").toString());
                    values.put("created_by", jObj.get("created_by").toString().isEmpty() ? "" : jObj.get("created_by").toString());
                    values.put("edited_date", jObj.get("edited_date").toString().isEmpty() ? "" : jObj.get("edited_date").toString());
                    values.put("edited_by", jObj.get("edited_by").toString().isEmpty() ? "" : jObj.get("edited_by").toString());
                    values.put("sorting", jObj.get("sorting").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("sorting").toString()));
                    values.put("deleted", jObj.get("deleted").toString().isEmpty() ? 0 : Integer.parseInt(jObj.get("deleted").toString()));
                    database.insertWithOnConflict("question_structured_subjective_note", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }


            // Commits every note question of the array together, or none of them if any object
            // failed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return downloadSize;

    }



    /**
     * Inserts or updates the sub-questions of note-type questions in
     * question_structured_subjective_questionlist_note, collecting question, answer and
     * explanation images. getStructuredSubjectiveQuestionList_note reads them back by the parent
     * id stored in question_structured_subjective_id.
     */
    public double addQuestionStructuredSubjectiveQuestionlist_note(JSONArray jsonArray,double downloadSize,ArrayList<String> listOfDL,ArrayList<String> listOfDLFileName){
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = jsonArray.getJSONObject(i);

                Log.i(TAG, "here: addQuestionStructuredSubjective_note" + jObj.get("question_structured_subjective_id").toString());


                // Up to three download names per sub-question, added to both lists in the same
                // order.
                if(!jObj.get("question_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("question_img").toString().substring(jObj.get("question_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("question_img_size").toString());
                }
                if(!jObj.get("answer_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("answer_img").toString().substring(jObj.get("answer_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("answer_img").toString().substring(jObj.get("answer_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("answer_img_size").toString());
                }
                if(!jObj.get("explaination_img").toString().equals("")){
                    listOfDL.add(Uri.encode(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14)));
                    listOfDLFileName.add(jObj.get("explaination_img").toString().substring(jObj.get("explaination_img").toString().length() - 14));
                    downloadSize = downloadSize + Double.parseDouble(jObj.get("explaination_img_size").toString());
                }

                // Create the select query
                String selectQuery = "SELECT id FROM question_structured_subjective_questionlist_note WHERE id = ? ";

                // Matched by the sub-question's own id, so its parent link is rewritten on update
                // like every other field.
                Cursor cursor = database.rawQuery(selectQuery, new String[]{jObj.get("id").toString()});
                if (cursor.moveToFirst()) {

                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("question_structured_subjective_id", jObj.get("question_structured_subjective_id").toString().isEmpty()?"":jObj.get("question_structured_subjective_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer", jObj.get("answer").toString().isEmpty()?"":jObj.get("answer").toString());
                    values.put("answer_img", jObj.get("answer_img").toString().isEmpty()?"":jObj.get("answer_img").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));

                    database.update("question_structured_subjective_questionlist_note", values, "id =?", new String[]{jObj.get("id").toString()});
                    values.clear();
                } else {
                    values.put("id", jObj.get("id").toString().isEmpty()?"":jObj.get("id").toString());
                    values.put("question_structured_subjective_id", jObj.get("question_structured_subjective_id").toString().isEmpty()?"":jObj.get("question_structured_subjective_id").toString());
                    values.put("question", jObj.get("question").toString().isEmpty()?"":jObj.get("question").toString());
                    values.put("question_img", jObj.get("question_img").toString().isEmpty()?"":jObj.get("question_img").toString());
                    values.put("answer", jObj.get("answer").toString().isEmpty()?"":jObj.get("answer").toString());
                    values.put("answer_img", jObj.get("answer_img").toString().isEmpty()?"":jObj.get("answer_img").toString());
                    values.put("explaination_img", jObj.get("explaination_img").toString().isEmpty()?"":jObj.get("explaination_img").toString());
                    values.put("explaination", jObj.get("explaination").toString().isEmpty()?"":jObj.get("explaination").toString());
                    values.put("deleted", jObj.get("deleted").toString().isEmpty()?0:Integer.parseInt(jObj.get("deleted").toString()));
                    database.insertWithOnConflict("question_structured_subjective_questionlist_note", "", values, SQLiteDatabase.CONFLICT_REPLACE);
                    values.clear();
                }
                cursor.close();
            }


            // Reached only after every sub-question has been written; otherwise the whole array
            // rolls back and the error is rethrown.
            database.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.i("USEm", "Error in between database transaction" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
        return downloadSize;
    }





}
