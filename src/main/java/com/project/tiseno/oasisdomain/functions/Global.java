/*
 * Holds app-wide settings and helpers as statics: web service endpoint URLs built from a base that
 * can be configured, one shared progress dialog, an error alert and the app's local storage
 * folder. Endpoint strings are fixed once, when the class loads. The progress methods share one
 * static dialog, so showProgressDialog must run before setProgressDialogMessage or
 * dismissProgressDialog, and each new show replaces the dialog those two act on.
 */
package com.project.tiseno.oasisdomain.functions;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Global extends Application {
    /**
     * The system properties oasis.data.domain and oasis.domain point these at another host, such
     * as the stand-in in stubs/; they are read when the class loads.
     */
    public static String DATA_DOMAIN_NAME = System.getProperty("oasis.data.domain", "https://content-store.example/content/question/");
    public static String DOMAIN_NAME = System.getProperty("oasis.domain", "https://learning-api.example/app-api/api.php?action=");

    public static String TAG = "USEm";
    /**
     * Each endpoint is DOMAIN_NAME plus an action name, joined when the class loads; with the
     * default base WS_getWorkBook ends in "?action=get_workbook", and reassigning DOMAIN_NAME
     * afterwards leaves these strings unchanged.
     */
    public static String WS_getWorkBookList = DOMAIN_NAME + "get_workbooklist_by_cust_id";
    public static String WS_getWorkBook =  DOMAIN_NAME + "get_workbook";
    public static String WS_getWorkbookChapters =  DOMAIN_NAME + "get_workbook_chapters";
    public static String WS_getWorkbookSubchapters = DOMAIN_NAME + "get_workbook_subchapters";
    public static String WS_getWorkbookQuestionObjective = DOMAIN_NAME + "get_workbook_question_objective";
    public static String WS_getWorkbookQuestionStructuredSubjective = DOMAIN_NAME + "get_workbook_question_structured_subjective";
    public static String WS_getWorkbookQuestionStructuredSubjectiveQuestionlist = DOMAIN_NAME + "get_workbook_question_structured_subjective_questionlist";
    public static String WS_getWorkbookQuestionSubjective = DOMAIN_NAME + "get_workbook_question_subjective";
    public static String WS_getWorkbookQuestionStructuredSubjective_note = DOMAIN_NAME + "get_workbook_question_structured_subjective_note";
    public static String WS_getWorkbookQuestionStructuredSubjectiveQuestionlist_note = DOMAIN_NAME + "get_workbook_question_structured_subjective_questionlist_note";
    public static String WS_getCustomeridByEmailPassword = DOMAIN_NAME + "get_customerid_by_email_password";
    public static String WS_registration = DOMAIN_NAME + "registration";
    public static String WS_getTodayDate = DOMAIN_NAME + "get_today_date";
    public static String WS_checkSecondDevice = DOMAIN_NAME + "checkSecondDevice";
    public static String WS_submitErrorLog = DOMAIN_NAME + "submitErrorLog";

    private Context context;
    /**
     * Single dialog shared by all three progress methods; it stays null until the first
     * showProgressDialog, so calling set or dismiss before that throws NullPointerException.
     */
    private static ProgressDialog mProgress;

    /**
     * Android creates Application subclasses through a no-argument constructor, so this one must
     * stay.
     */
    public Global(){ }
    public Global(Context con) {
        this.context = con;
    }

    public static void showProgressDialog(Context ctx, String message)
    {
        mProgress = new ProgressDialog(ctx);
        mProgress.setMessage(message);
        // Not cancelable, so the back button cannot close it; only dismissProgressDialog removes
        // it.
        mProgress.setCancelable(false);
        // Indeterminate mode shows a spinner instead of a progress value.
        mProgress.setIndeterminate(true);
        mProgress.show();
    }

    public static void setProgressDialogMessage(String message){
        mProgress.setMessage(message);
    }

    public static void dismissProgressDialog()
    {
        mProgress.dismiss();
    }

    /**
     * Shows a modal alert with the given title and message and one "Close" button that cancels the
     * dialog; it needs a Context that can host a dialog.
     */
    public static void showError(Context a, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        AlertDialog alertDialog;

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    public static File getFileDirectory(){
        // Hidden ".OasisDomain" folder at the root of external storage, created with any missing
        // parents on first use.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".OasisDomain");
        if (!file.exists()) {
            file.mkdirs();
        }

        // An empty ".nomedia" file tells the Android media scanner to skip this folder, so stored
        // files do not show up in gallery apps.
        File nomedia = new File(file.getAbsolutePath()+"/.nomedia");
        if(!nomedia.exists()){
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                System.out.println("Global: Unable to create .nomedia file.");
                e.printStackTrace();
            }
        }
        return file;
    }
}
