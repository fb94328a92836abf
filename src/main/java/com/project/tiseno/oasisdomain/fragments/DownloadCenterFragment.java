/*
 * Shows the customer's workbooks in a searchable, sortable list, and downloads or removes a
 * workbook's local content. Loading first checks for a stored customer id. It may then ask the
 * server whether another device has taken over the login, and it fetches the workbook list, rating
 * each row against the local database. A download sends a chain of web-service requests whose
 * responses all come back through onTaskComplete. Each response stores its rows and asks for the
 * next step, while file paths collect in listOfDL and listOfDLFileName. Those files are then
 * queued with DownloadManager, and a background task waits on a completion receiver before marking
 * the workbook complete and reloading the list.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eralp.circleprogressview.CircleProgressView;
import com.project.tiseno.oasisdomain.LoginActivity;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.DownloadCenterRecyclerViewAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.FileUtils;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.DownloadCenterItem;
import com.project.tiseno.oasisdomain.items.RowItem;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccess;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccessReducedTimeout;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccessWithoutLoading;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCenterFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject> {

    private static String TAG = Global.TAG + " - MainMenuFragment";

    private OnFragmentInteractionListener mListener;
    Dialog dialog;

    SharedPreferences prefs;
    private Cursor cursor;
    private String dlMyList[];
    public static int index = -1;
    public static int top = -1;
    View rootView;
    RecyclerView recyclerView;
    private EditText searchbar;
    private TextWatcher searchWatcher;
    Dialog downloadProgressDialog;


    public static Spinner sortBtn;

    DownloadCenterRecyclerViewAdapter mAdapter;
    private Activity activity;
    private Thread background;
    LinearLayoutManager layoutManager;
    private Context context;
    private DatabaseHelper databaseHelper;


    HashMap<String, String> toBeDownloaded = new HashMap<String, String>();
    boolean IsScrolling = false;
    boolean HasStartedScroll = false;

    /**
     * The adapter is built on this list, and every filter and sort starts from it. Rows are added
     * only by the workbook-list response, which appends, so each reload clears the list first.
     */
    ArrayList<DownloadCenterItem> mItems = new ArrayList<DownloadCenterItem>();
    /**
     * Cancelled in onDestroy and replaced in deleteFromItem. A cancelled Timer accepts no new
     * tasks, so deleteFromItem must build a fresh one rather than schedule on the old one.
     */
    private Timer timer = new Timer();
    private Handler handler = new Handler();

    private String order_date;
    private String workbook_code;
    private String lastUpdateDate;
    private String lastDownloadDate;
    /**
     * Id of the workbook being downloaded. downloadWorkBook sets it, and every request of the
     * response chain reads it, so it has to stay unchanged until the chain reaches downloadFile.
     */
    private String dl_work_book = "0";
    private boolean downloadData = false;
    /**
     * Running total to which each response handler adds the database helper's return value. It is
     * only ever increased here, and downloadFile logs it.
     */
    private double downloadSize = 0;
    private long downloadedBytes = 0;

    private boolean isGettingSize = false;

    private JSONArray jsonArr;
    private boolean haveCheckLatestDateOnce = false;


    /**
     * Filled during the response chain as index-aligned pairs of relative URL and local file name.
     * downloadWorkBook clears both before each download; GetXMLTask also clears them when its run
     * ends or fails.
     */
    private ArrayList<String> listOfDL = new ArrayList<String>();
    private ArrayList<String> listOfDLFileName = new ArrayList<String>();
    private ArrayList<String> qriiDeleteList = new ArrayList<String>();
    private ArrayList<String> gbDeleteList = new ArrayList<String>();
    private ArrayList<String> iplDeleteList = new ArrayList<String>();

    /**
     * Listener handed to dlWorkBookWS and helpWS. It is set to this only once a workbook-list load
     * has been started: offline start, device check, or login. Download requests report back to
     * onTaskComplete only after one of those paths has run.
     */
    private AsyncTaskCompleteListener<JSONObject> listt;
    /**
     * Filled from download_ids after every request is queued; its length becomes
     * totalNoOfDownloads, the count the polling loop waits for.
     */
    private long[] downloadId;
    private String conv_id;
    /**
     * Ids returned by DownloadManager.enqueue, in the same order as dlList. The completion
     * receiver ignores any broadcast whose id is not in here.
     */
    private ArrayList<Long> download_ids = new ArrayList<Long>();

    private DownloadManager manager;

    /**
     * downloadFile assigns these the same list objects as listOfDL and listOfDLFileName, not
     * copies, so clearing those lists also empties these.
     */
    ArrayList<String> dlList;
    ArrayList<String> dlListFileName;
    ArrayList<Long> downloadList;

    private String userID = "";
    int totalNoOfDownloads;
    int connectionRetryCounter = 0;

    public static DownloadCenterFragment newInstance(String param1, String param2) {
        DownloadCenterFragment fragment = new DownloadCenterFragment();


        return fragment;
    }

    public DownloadCenterFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // context is taken before the login check because that check and the requests below read
        // shared preferences through it; onCreateView assigns it again.
        context = getActivity();

        // Call to check whether a user is logged in, return true if logged in and false if user is not logged in
        boolean flag = checkForLogInStatus();

        if (flag) {

            // With a connection, the device check runs first and its response starts the list
            // load. Without one, the list request goes out directly, and listt is set so that
            // later download requests report back here.
            if (isNetworkAvailable()) {
                System.out.println("checkForDeviceID doing");
                checkForDeviceID();
            } else {
                getWorkBookList();
                listt = this;

            }

        } else {

            // Not logged in: the hosting activity is finished and the login screen started, so
            // nothing else is loaded.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().finish();
            startActivity(intent);

        }

    }

    /**
     * Sends the stored customer id and this device's ANDROID_ID as checkSecondDevice. The answer
     * arrives in the WS_checkSecondDevice branch of onTaskComplete, which either logs the user out
     * or loads the workbook list; prefs is also reassigned here.
     */
    public void checkForDeviceID() {

        //Getting the stored customerID from sharedPreferences
        prefs = context.getSharedPreferences("MyPref", context.MODE_PRIVATE);
        String userId = prefs.getString("userID", "");
        String udid = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);


        String action = "checkSecondDevice";
        String data = "{ \"checkSecondDevice_data\": { \"id_customer\":\"" + userId + "\", \"udid\":\"" + udid + "\" } }";

        WebServiceAccessReducedTimeout callws = new WebServiceAccessReducedTimeout(getActivity(), this);
        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String jsonStr = jsonObjSend.toString();
        String imagePath = null;
        String videoPath = null;
        // The array is the action name, the JSON body and two null paths; every request in this
        // class uses the same four-element layout.
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Show the side menu
        MainActivity.currentFragment = "DownloadCenterFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);
        rootView = inflater.inflate(R.layout.fragment_download_center, container, false);
        // Sets the toolbar, title and buttons that MainActivity exposes as static fields for this
        // screen: search shown; back, sort, feedback, bookmark, zoom and help hidden.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        mainActivity.mDrawerToggle.syncState();
        MainActivity.searchMode = false;
        MainActivity.backBtn.setVisibility(View.GONE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.VISIBLE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
        MainActivity.title.setText("Download Center");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_downloadcenter);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is handed mItems and the shared search bar; setFilter later gives it
        // filtered lists built from mItems.
        mAdapter = new DownloadCenterRecyclerViewAdapter(getActivity(), mItems, this, MainActivity.searchBar);
        mAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mAdapter);
        databaseHelper = DatabaseHelper.getInstance(getActivity());

        implementSortbutton();

        // Filter the list as the search text changes
        searchbar = MainActivity.searchBar;
        // The watcher is kept in searchWatcher so onDestroyView can detach it, since the search
        // bar belongs to MainActivity and outlives this view.
        searchbar.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke filters the full mItems again, not the previous result, so
                // deleting characters widens the list back. Example: with titles "Maths 1" and
                // "Science", typing "ma" leaves only "Maths 1", and clearing the text shows both.
                final String newText = s.toString().toLowerCase();

                final ArrayList<DownloadCenterItem> filteredModelList = filter(mItems, newText);
                mAdapter.setFilter(filteredModelList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        context = getActivity();
        // activity is the context the download task registers its receiver on and asks for the
        // download service.
        activity = this.getActivity();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Without this, every rebuild of the view would leave another watcher on the shared search
        // bar, still filtering into an older adapter.
        searchbar.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Timer.cancel discards a reload from deleteFromItem that has not started yet, so it
        // cannot fire after the fragment is gone.
        timer.cancel();
        super.onDestroy();
    }

    public void loadTempData() {
    }

    // Web service to get the list of workbooks available to the customer
    public void getWorkBookList() {

        // The id is read fresh from preferences, so it picks up an id saved by the login branch
        // just before this call. The response lands in the WS_getWorkBookList branch, which
        // appends to mItems.
        String userId = context.getSharedPreferences("MyPref", context.MODE_PRIVATE).getString("userID", "");


        String action = "get_workbooklist_by_cust_id";
        String data = "{\"get_workbooklist_by_cust_id_data\": {\"cust_id\":\"" + userId + "\"}}";

        WebServiceAccessReducedTimeout callws = new WebServiceAccessReducedTimeout(getActivity(), this);
        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String jsonStr = jsonObjSend.toString();
        String imagePath = null;
        String videoPath = null;
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});
    }


    @Override
    public void onTaskComplete(String url, JSONObject result) {

        String s = Global.DOMAIN_NAME + url;
        Log.i(TAG, "url is *******->" + s);

        if (s.equals(Global.WS_getWorkBook)) {

            try {
                jsonArr = result.getJSONArray("data");

                if (jsonArr.length() != 0) {
                    // The helper receives the running total and both URL lists, and its return
                    // value is added to downloadSize; order_date is the one stored by
                    // downloadWorkBook.
                    downloadSize += databaseHelper.addWorkBook(jsonArr, downloadSize, listOfDL, listOfDLFileName, order_date);
                    String action = "get_workbook_chapters";
                    String data = "{\"get_workbook_chapters_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);
                } else {
                    String action = "get_workbook_chapters";
                    String data = "{\"get_workbook_chapters_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                }
            } catch (Exception e) {
                // Any failure ends the chain here, a null result included since getJSONArray on
                // null throws. The database file is checked, both progress dialogs close and a
                // message is shown, and no later step is requested.
                Log.i(TAG, "EXCEPTION: WS_getWorkBook");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookChapters)) {

            try {
                jsonArr = result.getJSONArray("data");
                if (jsonArr.length() != 0) {
                    // Chapters, and subchapters in the next branch, are stored without the URL
                    // lists, so they add nothing to downloadSize or to the files to fetch.
                    databaseHelper.addChapters(jsonArr);
                    String action = "get_workbook_subchapters";
                    String data = "{\"get_workbook_subchapters_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                } else {
                    String action = "get_workbook_subchapters";
                    String data = "{\"get_workbook_subchapters_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookChapters");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookSubchapters)) {
            try {

                jsonArr = result.getJSONArray("data");

                if (jsonArr.length() != 0) {
                    databaseHelper.addSubchapters(jsonArr);
                    String action = "get_workbook_question_objective";
                    String data = "{\"get_workbook_question_objective_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                } else {
                    String action = "get_workbook_question_objective";
                    String data = "{\"get_workbook_question_objective_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookSubchapters");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookQuestionObjective)) {

            try {

                jsonArr = result.getJSONArray("data");
                if (jsonArr.length() != 0) {
                    downloadSize += databaseHelper.addQuestionObjective(jsonArr, downloadSize, listOfDL, listOfDLFileName);
                    String action = "get_workbook_question_structured_subjective";
                    String data = "{\"get_workbook_question_structured_subjective_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                } else {
                    String action = "get_workbook_question_structured_subjective";
                    String data = "{\"get_workbook_question_structured_subjective_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookQuestionObjective");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookQuestionStructuredSubjective)) {


            try {
                jsonArr = result.getJSONArray("data");

                if (jsonArr.length() != 0) {
                    downloadSize += databaseHelper.addQuestionStructuredSubjective(jsonArr, downloadSize, listOfDL, listOfDLFileName);
                    String action = "get_workbook_question_structured_subjective_questionlist";
                    String data = "{\"get_workbook_question_structured_subjective_questionlist_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                } else {
                    String action = "get_workbook_question_structured_subjective_questionlist";
                    String data = "{\"get_workbook_question_structured_subjective_questionlist_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookQuestionStructuredSubjective");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }

        } else if (s.equals(Global.WS_getWorkbookQuestionStructuredSubjective_note)) {


            try {
                jsonArr = result.getJSONArray("data");
                if (jsonArr.length() != 0) {
                    downloadSize += databaseHelper.addQuestionStructuredSubjective_note(jsonArr, downloadSize, listOfDL, listOfDLFileName);
                    String action = "get_workbook_question_structured_subjective_questionlist_note";
                    String data = "{\"get_workbook_question_structured_subjective_questionlist_note_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                } else {
                    String action = "get_workbook_question_structured_subjective_questionlist_note";
                    String data = "{\"get_workbook_question_structured_subjective_questionlist_note_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);

                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookQuestionStructuredSubjective_note");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookQuestionStructuredSubjectiveQuestionlist)) {


            try {
                jsonArr = result.getJSONArray("data");
                if (jsonArr.length() != 0) {
                    downloadSize += databaseHelper.addQuestionStructuredSubjectiveQuestionlist(jsonArr, downloadSize, listOfDL, listOfDLFileName);
                    String action = "get_workbook_question_structured_subjective_note";
                    String data = "{\"get_workbook_question_structured_subjective_note_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);
                } else {
                    String action = "get_workbook_question_structured_subjective_note";
                    String data = "{\"get_workbook_question_structured_subjective_note_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);
                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookQuestionStructuredSubjectiveQuestionlist");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookQuestionStructuredSubjectiveQuestionlist_note)) {
            Log.i(TAG, "here: WS_getWorkbookQuestionStructuredSubjectiveQuestionlist_note");
            try {

                jsonArr = result.getJSONArray("data");
                if (jsonArr.length() != 0) {
                    downloadSize += databaseHelper.addQuestionStructuredSubjectiveQuestionlist_note(jsonArr, downloadSize, listOfDL, listOfDLFileName);
                    String action = "get_workbook_question_subjective";
                    String data = "{\"get_workbook_question_subjective_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);
                } else {
                    String action = "get_workbook_question_subjective";
                    String data = "{\"get_workbook_question_subjective_data\": {\"work_book_id\":\"" + dl_work_book + "\"}}";
                    helpWS(action, data);
                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookQuestionStructuredSubjectiveQuestionlist_note");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                Global.dismissProgressDialog();
            }


        } else if (s.equals(Global.WS_getWorkbookQuestionSubjective)) {
            try {
                jsonArr = result.getJSONArray("data");

                // Last step of the chain. The non-empty path closes Global's progress dialog here,
                // while the empty path leaves that to downloadFile or to the download task after
                // it queues its requests.
                if (jsonArr.length() != 0) {
                    downloadSize += databaseHelper.addget_workbook_question_subjective(jsonArr, downloadSize, listOfDL, listOfDLFileName);
                    downloadData = false;
                    Global.dismissProgressDialog();
                    downloadFile(listOfDL, listOfDLFileName);
                } else {
                    downloadData = false;
                    downloadFile(listOfDL, listOfDLFileName);
                }
            } catch (Exception e) {
                Log.i(TAG, "EXCEPTION: WS_getWorkbookQuestionStructuredSubjectiveQuestionlist");
                e.printStackTrace();
                clearWorkBookAfterConnectionProblem();
                downloadProgressDialog.dismiss();
                Global.dismissProgressDialog();
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Some data have failed to download due to an unstable internet connection! Please check your connectivity and try again later.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }


        } else if (s.equals(Global.WS_getWorkBookList)) {

            // Only result "1" with the matching action builds rows; "0" means the customer has no
            // workbooks.
            if (result != null) {

                try {
                    if (result.getString("result").equals("1")) {
                        if (result.getString("action").equals("get_workbooklist_by_cust_id")) {

                            JSONObject data = result.getJSONObject("data");
                            JSONArray jsonArr = data.getJSONArray("list");

                            // Only element 0 is checked: an empty workbook_id there skips every
                            // row. An empty list array makes getJSONObject(0) throw, which the
                            // catch below reports as a toast.
                            String id2product = jsonArr.getJSONObject(0).getString("workbook_id");
                            if (!id2product.equals("")) {

                                for (int j = 0; j < jsonArr.length(); j++) {

                                    String workbook_id = jsonArr.getJSONObject(j).getString("workbook_id");
                                    String fk_level_id = jsonArr.getJSONObject(j).getString("fk_level_id");
                                    String level_name = jsonArr.getJSONObject(j).getString("level_name");
                                    String fk_subject_id = jsonArr.getJSONObject(j).getString("fk_subject_id");
                                    String subject_name = jsonArr.getJSONObject(j).getString("subject_name");
                                    String workbook_code = jsonArr.getJSONObject(j).getString("workbook_code");
                                    String workbook_name = jsonArr.getJSONObject(j).getString("workbook_name");
                                    String workbook_desc = jsonArr.getJSONObject(j).getString("workbook_desc");
                                    String imgURL = jsonArr.getJSONObject(j).getString("image");
                                    String triggering_date = jsonArr.getJSONObject(j).getString("triggering_date");
                                    String is_trial = jsonArr.getJSONObject(j).getString("is_trial");
                                    String order_date = jsonArr.getJSONObject(j).getString("order_date");
                                    String work_book_size = jsonArr.getJSONObject(j).getString("work_book_size");
                                    // The status shown on each row is derived by getStatus from
                                    // the local database copy of that workbook.
                                    String status = getStatus(workbook_code, order_date, triggering_date, workbook_id);
                                    mItems.add(new DownloadCenterItem(workbook_id, workbook_name, imgURL, subject_name, order_date, work_book_size, status, triggering_date, workbook_code));
                                }

                                // A search leaves the adapter on its own filtered copy, so the
                                // reloaded rows are handed over through the current search.
                                mAdapter.setFilter(filter(mItems, searchbar.getText().toString().toLowerCase()));


                            } else {
                                System.out.println("EVENT 5");
                            }


                        }
                    } else if (result.getString("result").equals("0")) {

                        Toast efg = Toast.makeText(getActivity(), "There are no WorkBooks Available", Toast.LENGTH_LONG);
                        efg.setGravity(Gravity.CENTER, 0, 0);
                        efg.show();

                    }
                } catch (Exception e) {

                    Toast efg = Toast.makeText(getActivity(), "There is no search result found", Toast.LENGTH_LONG);
                    efg.setGravity(Gravity.CENTER, 0, 0);
                    efg.show();

                    System.out.println(" : " + e.getMessage());
                }
            } else {

                // A null result retries the request. Starting from 0, three nulls retry with the
                // counter at 1, 2 and 3, and a fourth shows the alert and resets it to 0, so one
                // load sends at most four requests. The counter is cleared only here, so nulls
                // from separate loads add up.
                if (connectionRetryCounter < 3) {
                    connectionRetryCounter++;
                    getWorkBookList();
                } else {

                    connectionRetryCounter = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Please check your internet connection and try again.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                }

            }
        } else if (s.equals(Global.WS_getCustomeridByEmailPassword)) {

            // Handles the answer to loginWS. commit writes the preference synchronously, so the
            // list load just after reads the new customer id back from preferences.
            if (result != null) {

                try {
                    if (result.getString("result").equals("1")) {

                        JSONObject data = result.getJSONObject("data");
                        JSONArray jsonArr = data.getJSONArray("list");

                        String userID = jsonArr.getJSONObject(0).getString("id_customer");
                        System.out.println("CUSTOMER ID IS ---->> " + userID);
                        SharedPreferences.Editor editor = context.getSharedPreferences("MyPref", context.MODE_PRIVATE).edit();
                        editor.putString("userID", userID);
                        editor.commit();

                        getWorkBookList();
                        listt = this;

                        // dialog is the login dialog from showLogInDialog, already dismissed when
                        // its button was pressed.
                        dialog.dismiss();

                    } else {

                        // Any result other than "1" reopens the login dialog with status 0, which
                        // shows the incorrect-credentials text.
                        dialog.dismiss();
                        showLogInDialog(0);  //invalid user/pass

                    }
                } catch (Exception e) {

                    Log.d("exception-->", e.getMessage());
                    Toast efg = Toast.makeText(getActivity(), "Error signing in. Please try again", Toast.LENGTH_LONG);
                    efg.setGravity(Gravity.CENTER, 0, 0);
                    efg.show();
                }
            } else {

                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Please connect to the Internet")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        }).show();

            }
        } else if (s.equals(Global.WS_checkSecondDevice)) {
            System.out.println("WS_checkSecondDevice");

            if (result != null) {

                try {

                    // should_logout "1" clears the stored user and udid, so checkForLogInStatus
                    // fails on the next start, and then sends the user to LoginActivity. Any other
                    // value, a missing key caught below, or no response at all falls through to
                    // loading the workbook list.
                    String needToLogout = result.getString("should_logout");
                    if (needToLogout.equals("1")) {

                        System.out.println("Another device already logged in. You have been logged out.");

                        SharedPreferences.Editor editor = context.getSharedPreferences("MyPref", context.MODE_PRIVATE).edit();
                        editor.putString("userID", "");
                        editor.putString("udid", "");
                        editor.commit();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Please login again.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        getActivity().finish();
                                        startActivity(intent);
                                    }
                                });
                        builder.create().show();

                    } else {
                        System.out.println("commm");
                        getWorkBookList();
                        listt = this;
                    }

                } catch (Exception e) {

                    Log.d("exception-->", e.getMessage());
                    getWorkBookList();
                    listt = this;
                }
            } else {

                getWorkBookList();
                listt = this;


            }


        }
    }


    /**
     * Removes the row from mItems and the workbook from the database at once, and defers the list
     * reload by 1.5 s. Cancelling and recreating the timer drops any reload still pending, so when
     * several deletes happen within 1.5 s the list is rebuilt from the server once, after the last.
     */
    public void deleteFromItem(final int position, final String triggering_date, final String workbook_code, final String order_date, final String work_book_id) {

        // position is used directly as an index into mItems. The row is dropped before the
        // database call so the list shrinks at once, ahead of the delayed rebuild.
        mItems.remove(position);
        mItems.iterator();

        databaseHelper.removeWorkBook(workbook_code, order_date, work_book_id);

        timer.cancel();
        timer = new Timer();
        final long DELAY = 1500;  // 1.5 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread. Posting to handler moves the
                // list refresh onto the thread that created the fragment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing right before the request keeps the appended response from
                        // duplicating rows.
                        mItems.clear();
                        getWorkBookList();
                    }
                });
            }
        }, DELAY);


    }


    public void downloadWorkBook(final int position, final String triggering_date, final String workbook_code, final String order_date, final String work_book_id) {
        // Entry point for a row's download. It shows the non-cancelable circle-progress dialog
        // together with Global's progress dialog, empties the URL lists, and stores the row's id,
        // code and order date in fields every later step reads. It then starts the chain with
        // get_workbook once the database file exists.
        downloadProgressDialog = new Dialog(context, R.style.DialogTheme);
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        downloadProgressDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.custom_download_progress_dialog, null));

        // These are fields because AsyncTaskTestActivity updates them as downloads finish; they
        // point into this dialog.
        mCircleProgressView = (CircleProgressView) downloadProgressDialog.findViewById(R.id.circle_progress_view);
        mCircleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
        mCircleProgressView.setStartAngle(0);
        mCircleProgressView.setTextEnabled(true);
        progressText = (TextView) downloadProgressDialog.findViewById(R.id.percantageTXt);

        downloadProgressDialog.show();

        Global.showProgressDialog(context, "Updating application, please wait...");
        listOfDL.clear();
        listOfDLFileName.clear();
        dl_work_book = work_book_id;
        this.workbook_code = workbook_code;
        this.order_date = order_date;
        if (databaseHelper.checkDataBase()) {
            System.out.println("yes DB");
            dlWorkBookWS();

        } else {
            System.out.println("NO DB");
            try {
                databaseHelper.createDataBase();
                dlWorkBookWS();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only makes sure the database file exists, creating it when checkDataBase reports none; rows
     * stored by earlier steps of the chain stay as they are.
     */
    private void clearWorkBookAfterConnectionProblem() {
        if (databaseHelper.checkDataBase()) {
            System.out.println("yes DB");

        } else {
            System.out.println("NO DB");
            try {
                databaseHelper.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    // Get all the data for a single workbook
    private void dlWorkBookWS() {


        String userId = context.getSharedPreferences("MyPref", context.MODE_PRIVATE).getString("userID", "");


        // Sends work_book_id and cust_id through WebServiceAccess, and the answer reaches
        // onTaskComplete through listt rather than this.
        String action = "get_workbook";
        String data = "{\"get_workbook_data\": {\"work_book_id\":\"" + dl_work_book + "\",\"cust_id\":\"" + userId + "\"}}";
        WebServiceAccess callws = new WebServiceAccess(context, listt);
        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String jsonStr = jsonObjSend.toString();
        String imagePath = null;
        String videoPath = null;
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});
    }

    /**
     * Sends one follow-up request of the chain through WebServiceAccessWithoutLoading and reports
     * to listt; data has to be valid JSON text.
     */
    private void helpWS(String action, String data) {

        WebServiceAccessWithoutLoading callws = new WebServiceAccessWithoutLoading(context, listt);
        JSONObject jsonObjSend = null;

        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String jsonStr = jsonObjSend.toString();
        String imagePath = null;
        String videoPath = null;
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});
    }

    /**
     * Rates a workbook as DOWNLOAD, UPDATE or REMOVE from the local rows getBookStatus returns,
     * creating the database first if missing. With no rows the status stays DOWNLOAD. Rows are
     * checked in order and a later row overwrites an earlier verdict, except that a row whose dl
     * flag is null or "0" returns at once with whatever status has been set so far.
     */
    private String getStatus(String work_book, String order_dare, String triggering_date, String workbook_id) {

        String status = "DOWNLOAD";
        ArrayList<DownloadCenterItem> list = new ArrayList<DownloadCenterItem>();
        if (databaseHelper.checkDataBase()) {
            System.out.println("yes DB");
            list = databaseHelper.getBookStatus(work_book, order_dare, workbook_id);

        } else {
            System.out.println("NO DB");
            try {
                databaseHelper.createDataBase();
                list = databaseHelper.getBookStatus(work_book, order_dare, workbook_id);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                DownloadCenterItem item;
                item = list.get(i);
                Log.i("USEm", "item.getOrder_date()=>" + item.getOrder_date()+"******");
                Log.i("USEm", "order_dare=>" + order_dare+"******");
                Log.i("USEm", "item.getDownload_date()=>" + item.getDownload_date());
                Log.i("USEm", "triggering_date()=>" + triggering_date);

                Log.i("USEm", "item.getOrder_date().compareTo(order_dare)()=>" + item.getOrder_date().compareTo(order_dare));
                Log.i("USEm", "item.getOrder_date().compareTo(order_dare)()=>" + (item.getOrder_date().compareTo(order_dare) < 0));
                Log.i("USEm", "((item.getDownload_date().compareTo(triggering_date))()=>" + (item.getDownload_date().compareTo(triggering_date) < 0));
                Log.i("USEm", "item.getDL()=>" + item.getDl()+"******");
                if (item.getDl()!=null){

                }else {
                    return status;
                }
                if (item.getDl().compareTo("0") == 0) {
                    return status;
                }
                else if (item.getDownload_date().compareTo(triggering_date) >= 0 && item.getOrder_date().compareTo(order_dare) >= 0) {
                    status = "REMOVE";
                } else {
                    Log.i("USEm", "here");
                    status = "UPDATE";
                }
            }

        }
        return status;

    }

    private int getDownloadSpeed() {
        int speed = 0;
        double RxBPS = 0;
        double TxBPS = 0;
        long BeforeTime = System.currentTimeMillis();

        long TotalRxBeforeTest = TrafficStats.getTotalTxBytes();
        long TotalTxBeforeTest = TrafficStats.getTotalRxBytes();

        // And here, re-calculate the Tx and Rx
        long TotalRxAfterTest = TrafficStats.getTotalTxBytes();
        long TotalTxAfterTest = TrafficStats.getTotalRxBytes();
        long AfterTime = System.currentTimeMillis();

        double TimeDifference = (double) (AfterTime - BeforeTime);
        double rxDiff = TotalRxAfterTest - TotalRxBeforeTest;
        double txDiff = TotalTxAfterTest - TotalTxBeforeTest;

        if (rxDiff != 0 && txDiff != 0) {
            RxBPS = rxDiff / (TimeDifference / 1000);
            TxBPS = txDiff / (TimeDifference / 1000);

            speed = (int) RxBPS;
        }

        return speed;

    }

    private void downloadPDFAndImages() {
        Global.showProgressDialog(context, "Updating application, please wait...");


    }

    /**
     * Turns the collected relative URLs and file names into one DownloadManager batch. dlMyList is
     * sized to match but left empty; AsyncTaskTestActivity fills each slot with the full URL as it
     * queues it.
     */
    private void downloadFile(ArrayList<String> urls, ArrayList<String> filename) {
        Log.i(TAG, "DOWNLOAD FILE");
        Log.i(TAG, "downloadSize:===>" + downloadSize);
        toBeDownloaded.clear();
        qriiDeleteList.clear();
        gbDeleteList.clear();
        iplDeleteList.clear();
        dlList = urls;
        dlListFileName = filename;
        downloadList = new ArrayList<Long>();
        download_ids.clear();


        dlMyList = new String[dlList.size()];
        if (dlList != null && dlList.size() != 0) {
            AsyncTaskTestActivity task = new AsyncTaskTestActivity(activity);
            task.execute(dlMyList);
        } else {
            // With no files collected there is nothing to fetch, and the workbook is marked
            // completed and reported as updated straight away.
            databaseHelper.setDLCompleted(workbook_code, order_date, dl_work_book);
            downloadProgressDialog.dismiss();
            Global.dismissProgressDialog();
            Global.showError(context, "Application Updated", "The application is now updated.");
            mItems.clear();
            getWorkBookList();

        }
    }

    /**
     * Position of the next file for GetXMLTask, advanced only after a fetch that succeeds;
     * AsyncTaskTestActivity sets it back to 0 after queuing. GetXMLTask checks for 0 to decide
     * whether to create dlProgress.
     */
    private int dlIndex = 0;

    /**
     * An AsyncTask instance can run only once, so each further batch needs a new GetXMLTask, which
     * starts from dlIndex.
     */
    private void continueDL() {
        GetXMLTask task = new GetXMLTask(activity);
        task.execute(dlMyList);

    }

    /**
     * Set by downloadImage on URL or I/O errors and read right after each call to stop the batch.
     */
    private boolean internetProblemDL;

    /**
     * Fetches the URLs in dlMyList in batches of up to 200, decoding each into an in-memory
     * bitmap, and onPostExecute chains another run until dlIndex reaches the array length.
     * Example: 450 files that all succeed take three runs of 200, 200 and 50.
     */
    private class GetXMLTask extends AsyncTask<String, Integer, List<RowItem>> {

        List<RowItem> rowItems;
        int noOfURLs;
        private Activity context;

        //Constructor class
        public GetXMLTask(Activity context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Only a run starting at index 0 creates dlProgress; continuation runs start higher
            // and reuse the same dialog.
            if (dlIndex == 0) {
                dlProgress = new ProgressDialog(context); // Initiates the progress dialog

                dlProgress.setTitle("In progress...");
                dlProgress.setMessage("Downloading...");
                dlProgress.setProgressStyle(dlProgress.STYLE_HORIZONTAL);
                dlProgress.setIndeterminate(false);
                dlProgress.setMax(100);
                dlProgress.setCanceledOnTouchOutside(false);
                dlProgress.setCancelable(false);

                dlProgress.show();
            }

        }

        @Override
        protected List<RowItem> doInBackground(String... urls) {
            dlProgress.setCanceledOnTouchOutside(false);
            dlProgress.setCancelable(false);
            // noOfURLs is the whole array length, not this batch, so the message reads like
            // "Loading 201/450" during a second run.
            noOfURLs = urls.length;

            rowItems = new ArrayList<RowItem>();
            // Downloads at most 200 files per run, starting from dlIndex
            for (int count = 0, j = dlIndex; count < 200 && j < dlMyList.length; count++, j++) {
                Log.i(TAG, "dlIndex:*************" + dlIndex);
                Log.i(TAG, "j:*************" + j);
                Log.i(TAG, "count:*************" + count);

                String url = dlMyList[j];

                Bitmap b = downloadImage(url);
                // Checked after every file so the first network error ends the run with null,
                // which onPostExecute reports as failure.
                if (internetProblemDL) {
                    return null;
                }
                rowItems.add(new RowItem(b));

            }


            return rowItems;
        }

        /**
         * Reads the whole response into memory while publishing byte progress, then decodes it. On
         * success dlIndex advances. MalformedURLException or IOException sets the flag and returns
         * null. Other exceptions also return null but leave the flag false, so the batch goes on
         * with a null bitmap and dlIndex unchanged.
         */
        private Bitmap downloadImage(String URL) {

            Bitmap bm = null;
            URL aURL;
            InputStream in = null;
            BufferedOutputStream out = null;
            internetProblemDL = false;

            try {
                aURL = new URL(URL);
                URLConnection conn = aURL.openConnection();
                int lenghtOfFile = conn.getContentLength();
                in = new BufferedInputStream(aURL.openStream());
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream);
                byte[] data = new byte[1024 * 1024];
                int count;
                long total = 0;
                Log.i(TAG, "****************url=>" + aURL);

                while ((count = in.read(data)) != -1) {
                    total += count;
                    // Percentage of the reported content length, computed in long before the cast:
                    // 524288 of 2097152 bytes gives 52428800 / 2097152 = 25.
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    out.write(data, 0, count);
                }

                out.flush();
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution.
                bmOptions.inSampleSize = 1;
                byte[] bytes = dataStream.toByteArray();
                bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmOptions);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                FileUtils.close(in);
                FileUtils.close(out);
                Log.i(TAG, "MalformedURLException" + e.getMessage());
                internetProblemDL = true;
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.close(in);
                FileUtils.close(out);
                Log.i(TAG, "IOException" + e.getMessage());
                internetProblemDL = true;
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.close(in);
                FileUtils.close(out);
                Log.i(TAG, "Exception" + e.getMessage());
                return null;
            } finally {
                FileUtils.close(in);
                FileUtils.close(out);
            }


            dlIndex++;
            return bm;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // values[0] is the current file's percentage, so the bar restarts with each file while
            // the message shows its position.
            dlProgress.setProgress(values[0].intValue());

            if (rowItems != null) {
                dlProgress.setMessage("Loading " + (dlIndex + 1) + "/" + noOfURLs);
            }
        }

        @Override
        protected void onPostExecute(List<RowItem> result) {
            // null means a network error stopped the batch. The URL lists are emptied and dlIndex
            // keeps the position that failed.
            if (null == result) {
                dlProgress.dismiss();
                Log.i(TAG, "alex: done but fail to dl all we ha here ");
                Global.showError(getActivity(), "Download Failed", "Some files have failed to download due to an unstable internet connection! Please check your connectivity and try again later.");
                listOfDL.clear();
                listOfDLFileName.clear();
            } else {
                Log.i(TAG, "dlMyList.length: ^^^^^^^^^" + dlMyList.length);
                Log.i(TAG, "dlIndex: ^^^^^^^^^^^ " + dlIndex);

                // Once every file has been fetched, the workbook is marked complete and the list
                // reloaded; otherwise the next batch starts.
                if (dlIndex == dlMyList.length) {
                    databaseHelper.setDLCompleted(workbook_code, order_date, dl_work_book);
                    listOfDL.clear();
                    listOfDLFileName.clear();
                    dlProgress.dismiss();
                    Global.showError(getActivity(), "Application Update", "Application is now updated.");
                    mItems.clear();
                    getWorkBookList();

                } else {

                    continueDL();

                }

            }
        }
    }

    private void showAlertDialog(String title, String message) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        }).show();
    }

    /**
     * Logged in means a non-empty userID in MyPref. The id is also kept in the userID field and
     * prefs is set; context must already be assigned, which onCreate does just before calling.
     */
    public boolean checkForLogInStatus() {

        userID = "";
        //Getting the stored customerID from sharedPreferences
        prefs = context.getSharedPreferences("MyPref", context.MODE_PRIVATE);
        userID = prefs.getString("userID", "");


        if (userID.equals("")) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Status 1 adds a register link that replaces this screen with RegisterFragment. Status 0
     * shows the incorrect-credentials text, and any other value leaves the layout's own text. The
     * button closes the dialog and passes the typed credentials to loginWS, whose answer comes
     * back to the login branch of onTaskComplete.
     */
    public void showLogInDialog(int status) {

        //Dialog code  - Prompt the user to log in
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView text = (TextView) dialog.findViewById(R.id.text);

        if (status == 1) { // if the login is new, register reference comes up

            text.setText("Don't have an account?\n register here");
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    MainActivity mainActivity = (MainActivity) getActivity();
                    RegisterFragment fragment = new RegisterFragment();

                    FragmentManager fragmentManager = mainActivity.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "RegisterFragment");
                    fragmentTransaction.commit();
                }
            });
        }
        if (status == 0) { // if incorect user/pass

            text.setText("Incorrect username/password.\n Please try again");
            text.setOnClickListener(null);

        }


        final EditText userID_ET = (EditText) dialog.findViewById(R.id.username);
        final EditText password_ET = (EditText) dialog.findViewById(R.id.password);

        Button loginButton = (Button) dialog.findViewById(R.id.loginbutton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                loginWS(userID_ET.getText().toString(), password_ET.getText().toString());
                userID = userID_ET.getText().toString();
            }
        });

        dialog.show();
    }

    /**
     * Start of the Web service for Login | Call the get_customerid_by_email_password
     * service by sending the email/password as input for the function
     */
    public void loginWS(String userid, String pass) {


        // Email and password go through JSONObject.quote, which adds surrounding quotes and
        // escapes quotes and backslashes, so any typed characters still give valid JSON; the
        // device id is inserted as is.
        String udid = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String action = "get_customerid_by_email_password";
        String data = "{ \"get_customerid_by_email_password_data\": { \"email\":" + JSONObject.quote(userid) + ", \"passwd\":" + JSONObject.quote(pass) + ", \"udid\":\"" + udid + "\" } }";

        WebServiceAccess callws = new WebServiceAccess(getActivity(), this);
        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String jsonStr = jsonObjSend.toString();
        String imagePath = null;
        String videoPath = null;
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});

    }

    /**
     * Case-insensitive substring match on the book title, keeping the order of models. An empty
     * query keeps every row, since any string contains the empty string.
     */
    private ArrayList<DownloadCenterItem> filter(ArrayList<DownloadCenterItem> models, String query) {
        query = query.toLowerCase();

        final ArrayList<DownloadCenterItem> filteredModelList = new ArrayList<>();
        for (DownloadCenterItem model : models) {
            final String text = model.getBookTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);

            }
        }
        return filteredModelList;
    }

    /**
     * Wires MainActivity's shared sort spinner to sort mItems in place by title, subject or order
     * date and then refresh the adapter.
     */
    public void implementSortbutton() {

        // Initializes sort Button
        sortBtn = MainActivity.sortBtn;

        List<String> categories = new ArrayList<String>();
        categories.add("Workbook Name");
        categories.add("Subject");
        categories.add("Order Date");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // hide the selected item view
                View view = super.getView(position, convertView, parent);
                // Hiding the closed spinner's own view leaves only the dropdown list visible, so
                // the control shows no chosen label.
                view.setVisibility(View.GONE);
                return view;
            }


        };

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sortBtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {

                // Matching is on the label text, so a category renamed in the list above must be
                // renamed here as well.
                String ss = adapter.getItemAtPosition(position).toString();

                if (ss.equals("Workbook Name")) {
                    Collections.sort(mItems, new WorkbookComparator());
                    mAdapter.notifyDataSetChanged();
                }
                if (ss.equals("Order Date")) {
                    Collections.sort(mItems, new DateComparator());
                    mAdapter.notifyDataSetChanged();
                }
                if (ss.equals("Subject")) {
                    Collections.sort(mItems, new SubjectComparator());
                    mAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The listener is attached before the adapter. Spinner reports its initial selection after
        // layout, so a sort by the first entry, Workbook Name, also runs then.
        sortBtn.setAdapter(dataAdapter);


    }

    /**
     * Plain String.compareTo, so the order is case-sensitive: "Zoo" sorts before "apple" because
     * 'Z' (90) is below 'a' (97).
     */
    public class WorkbookComparator implements Comparator<DownloadCenterItem> {

        @Override
        public int compare(DownloadCenterItem arg0, DownloadCenterItem arg1) {
            return arg0.getBookTitle().compareTo(arg1.getBookTitle());
        }
    }

    /**
     * Compares only the first ten characters, parsed as yyyy-MM-dd, so entries on the same day
     * tie. A date that fails to parse keeps the current time and sorts among the newest, and a
     * string shorter than ten characters makes substring throw.
     */
    public class DateComparator implements Comparator<DownloadCenterItem> {

        @Override
        public int compare(DownloadCenterItem arg0, DownloadCenterItem arg1) {

            Date date1 = new Date();
            Date date2 = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateInString1 = arg0.getOrder_date();
            dateInString1 = dateInString1.substring(0, 10);

            String dateInString2 = arg1.getOrder_date();
            dateInString2 = dateInString2.substring(0, 10);

            try {

                date1 = sdf.parse(dateInString1);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {

                date2 = sdf.parse(dateInString2);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return date1.compareTo(date2);
        }
    }

    /**
     * Same case-sensitive String.compareTo rule as the title sort, applied to the subject.
     */
    public class SubjectComparator implements Comparator<DownloadCenterItem> {

        @Override
        public int compare(DownloadCenterItem arg0, DownloadCenterItem arg1) {
            return arg0.getBookSubject().compareTo(arg1.getBookSubject());
        }
    }

    /**
     * True only when an active network reports itself connected. That says nothing about whether
     * the server answers, so the device-check branch still handles a null result.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The circle view and its text are set in downloadWorkBook and updated by
     * AsyncTaskTestActivity; dlProgress is created and driven by GetXMLTask.
     */
    CircleProgressView mCircleProgressView;
    TextView progressText;
    private ProgressDialog dlProgress;

    /**
     * Hands every file to the system DownloadManager, then waits on a background thread for the
     * receiver below to count each finished id, publishing progress. At the end it either marks
     * the workbook complete or reports failure. The counters live in the task, so each download
     * run starts from zero.
     */
    public class AsyncTaskTestActivity extends AsyncTask<String, Integer, String> {

        List<RowItem> rowItems;
        int noOfDlURLsSofar = 0;
        int failedDownloads = 0;
        int addedListener = 0;
        private Activity context;

        public AsyncTaskTestActivity(Activity context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                download_ids.clear();
                // Registered before the first request is queued, so each completion of this run
                // reaches the receiver; onPostExecute unregisters it first thing.
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                Log.i(TAG, "dlList.size(): " + dlList.size());
                Log.i(TAG, "download_ids.size(): " + download_ids.size());
                for (int k = 0; k < dlList.size(); k++) {

                    String urlDownload = dlList.get(k);
                    // The relative path is prefixed with Global.DATA_DOMAIN_NAME, and the full URL
                    // is also stored in dlMyList at the same index.
                    urlDownload = Global.DATA_DOMAIN_NAME + urlDownload;
                    Log.i(TAG, "********" + k + "DOWNLOAD URL: " + urlDownload);
                    dlMyList[k] = urlDownload;

                    // Any existing file at the destination is deleted before the request targeting
                    // that path is queued.
                    File dlFile = new File(Global.getFileDirectory().getAbsolutePath() + "/" + dlListFileName.get(k));
                    if (dlFile.exists()) {
                        dlFile.delete();
                    }

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlDownload));
                    request.setDescription("downloading Files " + k);
                    request.setTitle("MyStudy Pro App Download - Files " + k);

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setDestinationUri(Uri.fromFile(dlFile));

                    manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Ids are kept in enqueue order, at the same index as their URL in dlList.
                    download_ids.add(manager.enqueue(request));
                }

                downloadId = new long[download_ids.size()];
                Log.i(TAG, "download_ids.size(): " + download_ids.size());
                for (int k = 0; k < download_ids.size(); k++) {
                    downloadId[k] = download_ids.get(k);
                }

                // Global's progress dialog closes once every request is queued; from here the
                // circle dialog shows progress.
                Global.dismissProgressDialog();

                // after starting the download service, prepare to update the progress meter
                dlIndex = 0;

                Log.i(TAG, "downloadId.size(): " + downloadId.length);

                totalNoOfDownloads = downloadId.length;
                System.out.println("totalNoOfDownloads = " + totalNoOfDownloads);

                // Poll until the receiver has counted every finished download
                while ((noOfDlURLsSofar < totalNoOfDownloads)) {
                    // The receiver raises the count on the main thread while this loop sleeps on
                    // the background thread, and each two-second pass publishes the share done.
                    // Example: 3 of 8 finished gives 300 / 8 = 37 by integer division.
                    Thread.sleep(2000);
                    int percentage = ((noOfDlURLsSofar * 100) / totalNoOfDownloads);
                    System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + percentage);
                    publishProgress(percentage);
                }

            } catch (Exception e) {

                System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + e.getMessage());
                return null;
            }
            System.out.println("ALL DOWNLOADED1 !!");

            return "done";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            System.out.println("**********onProgressUpdate = " + values);
            super.onProgressUpdate(values);

            // Recomputed from the counter, not from values[0], giving the same integer share,
            // which is animated over 500 ms.
            float downloadpercentage = ((noOfDlURLsSofar * 100) / totalNoOfDownloads);
            System.out.println("**********percentage = " + downloadpercentage);

            mCircleProgressView.setProgressWithAnimation(downloadpercentage, 500);
            progressText.setText("Downloading.. Please wait");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            context.unregisterReceiver(onComplete);

            System.out.println("ALL DOWNLOADED !!");
            // A failed file or an error while enqueuing or polling fails the whole download.
            if (s == null || failedDownloads > 0) {
                downloadProgressDialog.dismiss();
                Global.dismissProgressDialog();
                Global.showError(getActivity(), "Download Failed", "Some files have failed to download due to an unstable internet connection! Please check your connectivity and try again later.");
                return;
            }
            // Success path: the workbook is marked complete, the dialog shows "Complete" and
            // closes, and the list reloads from the server.
            databaseHelper.setDLCompleted(workbook_code, order_date, dl_work_book);
            downloadList.clear();
            progressText.setText("Complete");
            downloadProgressDialog.dismiss();
            mItems.clear();
            getWorkBookList();
        }

        /**
         * Counts only the ACTION_DOWNLOAD_COMPLETE broadcasts of the ids in download_ids, which
         * advance the count that ends the polling loop; failedDownloads counts those among them
         * that did not succeed.
         */
        BroadcastReceiver onComplete = new BroadcastReceiver() {

            public void onReceive(Context ctxt, Intent intent) {
                Log.i(TAG, "********^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + noOfDlURLsSofar);
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads are ignored, so only this run's ids advance the
                // count.
                if (!download_ids.contains(id)) {
                    return;
                }
                Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
                // A missing row or any status other than STATUS_SUCCESSFUL counts as failed. The
                // file still counts as finished below, so polling can end.
                if (!c.moveToFirst() || c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                    failedDownloads++;
                }
                c.close();
                noOfDlURLsSofar++;

            }


        };
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
