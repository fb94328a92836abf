/*
 * Shows the user's workbooks in a three-column grid, filters them by name from the main search
 * bar, sorts them by download date, subject or level, and lets several be picked and handed on to
 * the study-mode screen. When logged in and online, onCreateView starts a chain of calls: it asks
 * the server for today's date, then checks whether the account should be logged out on this
 * device, and only then loads workbooks from the local database and attaches the adapter. Offline,
 * it loads from the database at once. Selections arrive as BookSelectEvent messages, which are
 * received only between onStart and onStop. They are kept in static lists that the floating button
 * copies into MainActivity, whose static toolbar widgets this fragment configures and listens to.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.project.tiseno.oasisdomain.LoginActivity;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.WorkbookRVAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.functions.BookSelectEvent;
import com.project.tiseno.oasisdomain.functions.EndlessScrollListener;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.functions.SpacesItemDecoration;
import com.project.tiseno.oasisdomain.items.WorkbookListItem;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccess;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccessReducedTimeout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkBookFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject> {

    /**
     * Static and replaced by each attachAdapterToView call; search and sort push filtered lists
     * into it through setFilter.
     */
    public static WorkbookRVAdapter mAdapter;
    /**
     * Parallel to selectedBooksName: a selection event adds an ID and its name together. Both
     * lists are cleared on every onCreateView and copied into MainActivity when the floating
     * button proceeds.
     */
    public static ArrayList<String> selectedBooksID  = new ArrayList<>();
    public static ArrayList<String> selectedBooksName  = new ArrayList<>();
    /**
     * The floating button clears selectWorkbookMode when it proceeds, and onCreateView resets
     * selectWorkbookInfoMode to false.
     */
    public static boolean selectWorkbookMode=false,selectWorkbookInfoMode=false;
    public static Context context;
    public static Spinner sortBtn;
    View _rootView;
    RecyclerView.LayoutManager mrLayoutManager;
    GridLayoutManager mLayoutManager;
    FloatingActionButton FAB;
    RecyclerView mRecyclerView;
    SharedPreferences prefs =null;
    /**
     * Full, unfiltered workbook list. loadData replaces the reference, the sort comparators
     * reorder it in place, and filter reads from it.
     */
    ArrayList<WorkbookListItem> mItems=new ArrayList<WorkbookListItem>();
    /**
     * Server date parts that stay at their defaults until the get_today_date response arrives;
     * they are passed into the adapter's constructor.
     */
    int currentDay,currentMonth,currentYear;
    /**
     * Set by the scroll listener in attachAdapterToView: the first scroll-state change sets
     * HasStartedScroll, after which every onScrolled call sets IsScrolling.
     */
    boolean IsScrolling=false,HasStartedScroll=false;
    private DatabaseHelper dbh;
    private EditText searchbar;
    private TextWatcher searchWatcher;
    /**
     * Set to this fragment by getDateFromServerBeforeDataLoad; checkForDeviceID reuses it so that
     * both web-service responses come back to onTaskComplete.
     */
    private AsyncTaskCompleteListener<JSONObject> listt;
    /**
     * Counts null responses; reset to 0 in onCreateView and after the retry limit is reached.
     */
    int connectionRetryCounter=0;

    public WorkBookFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment. The parameters are not used.
     */
    public static WorkBookFragment newInstance(String param1, String param2) {
        WorkBookFragment fragment = new WorkBookFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.currentFragment = "WorkBookFragment";
        System.out.println("Current Fragment : "+ MainActivity.currentFragment);
        MainActivity.enteredSelectStudyModeScreen =false;
        mItems.clear();
        MainActivity.workbooklist = new ArrayList<>();
        MainActivity.workbooklist.clear();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        connectionRetryCounter=0;
        prefs =getActivity().getSharedPreferences("com.project.tiseno.oasisdomain", Context.MODE_PRIVATE);
        dbh = DatabaseHelper.getInstance(getActivity());
        // On the first run, any existing oasis.db is deleted so that loadData rebuilds it through
        // createDataBase; the tutorial dialog is shown and the flag is written with commit, so it
        // is stored before the method continues.
        if (prefs.getBoolean("firstrun", true)) {

            if(dbh.checkDataBase()){
                System.out.println("DB found on first RUN!.. deleteing");
                this.context.deleteDatabase("oasis.db");
            }
            openFirstRunDialog();
            prefs.edit().putBoolean("firstrun", false).commit();
        }else{

            System.out.println("not first run...");
        }

        // Ensures the shared list exists before the floating button's handler calls clear and
        // addAll on it.
        if(MainActivity.workbooklist==null){
            MainActivity.workbooklist = new ArrayList<>();
            MainActivity.workbooklist.clear();
        }

        MainActivity.testInProgress =false;
        selectWorkbookInfoMode =false;
        _rootView = inflater.inflate(R.layout.fragment_work_book, container, false);
        selectedBooksID.clear();
        selectedBooksName.clear();


        // Toolbar setup runs only when MainActivity's static sortBtn exists; the other toolbar
        // buttons are used on the assumption that they exist too.
        if(MainActivity.sortBtn !=null){
            MainActivity.sortBtn.setVisibility(View.VISIBLE);
            MainActivity.searchBtn.setVisibility(View.VISIBLE);
            MainActivity.helpBtn.setVisibility(View.VISIBLE);
            MainActivity.feedbackBtn.setVisibility(View.GONE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
            MainActivity.zoomBtn.setVisibility(View.GONE);
            MainActivity.title.setText("Workbooks");

            MainActivity act = (MainActivity) getActivity();

            // Catching NullPointerException here lets view setup continue when the drawer or its
            // toggle is not available.
            try{


                MainActivity.Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                act.mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
                act.mDrawerToggle.setDrawerIndicatorEnabled(true);
                act.mDrawerToggle.syncState();


                MainActivity.backBtn.setVisibility(View.GONE);
            }catch(NullPointerException ex){
            }

        }

        mRecyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        FAB =(FloatingActionButton) _rootView.findViewById(R.id.fab);
        // Hidden until onMessageEvent records at least one selected book.
        FAB.setVisibility(View.GONE);
        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when no test is running and at least one book is selected. It
                // copies the names and IDs into MainActivity before replacing the fragment
                // container with selectStudyModeFragment, so the next screen reads the selection
                // from there.
                if(!MainActivity.testInProgress && selectedBooksID.size()>0){
                    MainActivity.selectedBooksName = new ArrayList<>();
                    MainActivity.selectedBooksName.addAll(selectedBooksName);
                    selectWorkbookMode=false;
                    MainActivity.workbooklist.clear();
                    MainActivity.workbooklist.addAll(selectedBooksID);
                    System.out.println("Selected books are :");

                    System.out.println(selectedBooksID);
                    MainActivity act = (MainActivity) getActivity();
                    MainActivity.enteredSelectStudyModeScreen =true;
                    Fragment fragment = new selectStudyModeFragment();
                    FragmentManager fragmentManager = act.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment,"selectStudyModeFragment");
                    fragmentTransaction.commit();
                }
            }
        });


        // Three columns per row.
        mLayoutManager =  new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A very large view cache keeps item views that scroll off screen instead of handing them
        // back for rebinding.
        mRecyclerView.setItemViewCacheSize(100000);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(2));
        // onLoadMore is empty, so reaching the end of the list loads no further pages.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
            }
        });


        // Logged in and online: data is loaded later, in onTaskComplete, after both server calls.
        // Logged in but offline: data loads now from the database. Not logged in: only a dialog is
        // shown and mItems keeps whatever it already holds.
        if(checkForLogInStatus()){

            if(isNetworkAvailable()){

                getDateFromServerBeforeDataLoad();

            }else{

                loadData();

            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage("Please login before proceeding.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        mRecyclerView.setBackgroundColor(Color.WHITE);

        // Attaches the adapter at once with the current mItems. On the online path this is before
        // any data is loaded, and the adapter is attached again after the device check succeeds.
        attachAdapterToView();


        // These steps use MainActivity's static widgets. A NullPointerException in one of them
        // skips the remaining steps in this order, so help-button setup is the first to be lost.
        try {
            isStoragePermissionGranted();
            implementSortbutton();
            implementSearchbar();
            implementHelpButton();
        } catch (NullPointerException e) {

        }
        return _rootView;
    }

    @Override
    public void onDestroyView() {
        if (searchbar != null) {
            searchbar.removeTextChangedListener(searchWatcher);
        }
        super.onDestroyView();
    }

    /**
     * The help button reopens the same tutorial dialog that is shown on the first run.
     */
    private void implementHelpButton() {
        MainActivity.helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFirstRunDialog();
            }
        });
    }

    /**
     * FEATURE_NO_TITLE is requested before setContentView, because a window feature must be
     * requested before its content is set. The close button is found only after show, once the
     * dialog's content exists.
     */
    private void openFirstRunDialog() {
        System.out.println("questionImg IMG CLICKED");
        final Dialog settingsDialog = new Dialog(getActivity(), R.style.DialogTheme);
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(getActivity().getLayoutInflater()
                .inflate(R.layout.workbook_fragment_tutorial_dialog, null));

        settingsDialog.show();
        ImageView expandedImg = (ImageView) settingsDialog.findViewById(R.id.expandedimg);
        ImageButton closeBtn = (ImageButton) settingsDialog.findViewById(R.id.closebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });
    }

    /**
     * Each text change filters mItems by the lowercased text and replaces the adapter's list, so
     * the current sort order is kept in the filtered result.
     */
    public void implementSearchbar(){
        searchbar = MainActivity.searchBar;
        searchbar.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String newText = s.toString().toLowerCase();

                final ArrayList<WorkbookListItem> filteredModelList = filter(mItems, newText);
                mAdapter.setFilter(filteredModelList);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills MainActivity's sort spinner with three labels and sorts mItems when one of them is
     * chosen.
     */
    public void implementSortbutton(){

        sortBtn = MainActivity.sortBtn;

        final List<String> categories = new ArrayList<String>();
        categories.add("Download Date");
        categories.add("Subject");
        categories.add("Level");


        // Creating adapter for spinner; the closed spinner itself shows no text
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_spinner_item, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setVisibility(View.GONE);
                return view;
            }
        };
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Each label test must match the strings added to categories exactly. The sort reorders
        // mItems in place, and the sorted list reaches the adapter through the current search.
        sortBtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // For example, choosing "Subject" while the search bar holds "alg" sorts all of
                // mItems by subject, then shows only the books whose names contain "alg", in that
                // order.
                String selected = adapter.getItemAtPosition(position).toString();
                if (selected.equals("Download Date")) {
                    Collections.sort(mItems, new DateComparator());
                    mAdapter.setFilter(filter(mItems, searchbar.getText().toString()));

                }
                if (selected.equals("Subject")) {
                    Collections.sort(mItems, new SubjectComparator());
                    mAdapter.setFilter(filter(mItems, searchbar.getText().toString()));

                }
                if (selected.equals("Level")) {
                    Collections.sort(mItems, new LevelComparator());
                    mAdapter.setFilter(filter(mItems, searchbar.getText().toString()));

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        sortBtn.setAdapter(dataAdapter);
    }


    /**
     * Case-insensitive substring match on the workbook name that keeps the input order. For
     * example, the query "Bio" becomes "bio" and matches "Biology Workbook" but not "Chemistry".
     * The result is a new list, so mItems itself is never narrowed.
     */
    private ArrayList<WorkbookListItem> filter(ArrayList<WorkbookListItem> models, String query) {
        query = query.toLowerCase();

        final ArrayList<WorkbookListItem> filteredModelList = new ArrayList<>();
        for (WorkbookListItem model : models) {
            final String text = model.getWorkbook_name().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onTaskComplete(String url, JSONObject response) {

        String WebServiceUrl = Global.DOMAIN_NAME + url;
        if(response == null){
            // Every failure restarts the chain from the date request, even when the device check
            // is what failed. With the counter starting at 0, three retries are made, and the
            // fourth null response shows the dialog and resets the counter.
            if(connectionRetryCounter<3){
                connectionRetryCounter++;
                getDateFromServerBeforeDataLoad();
            }else{
                connectionRetryCounter=0;
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setMessage("Please check your internet connection and try again.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else{

            // The date fields arrive as strings and are parsed to ints; the device check is
            // started only after a successful parse, so a JSONException here ends the chain
            // without loading data.
            if(WebServiceUrl.equals(Global.WS_getTodayDate)){

                try {
                    currentDay = Integer.parseInt(response.getString("day"));
                    currentMonth = Integer.parseInt(response.getString("month"));
                    currentYear = Integer.parseInt(response.getString("year"));

                    checkForDeviceID();

                } catch (JSONException e) {
                    // JSON Parsing error
                    e.printStackTrace();
                }
            }
            // If should_logout is "1", the stored userID and udid are cleared so that
            // checkForLogInStatus reports logged out. The OK button finishes this activity and
            // starts LoginActivity. Any other value loads the local workbooks and shows a
            // background image when the list is empty.
            if(WebServiceUrl.equals(Global.WS_checkSecondDevice)){
                try {


                        if( response.getString("should_logout").equals("1")){


                            SharedPreferences sharedPreferences = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("userID", "");
                            editor.putString("udid","");
                            editor.commit();
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                            builder.setMessage("Please login again.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent in = new Intent(getActivity(), LoginActivity.class);
                                            getActivity().finish();
                                            startActivity(in);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }else{
                            loadData();
                            if(mItems.size()==0){
                                mRecyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background_with_icon));
                            }else{
                                mRecyclerView.setBackgroundColor(Color.WHITE);
                            }
                            // Attached again so that the adapter receives the newly loaded list
                            // and the server date parsed earlier.
                            attachAdapterToView();
                        }



                } catch (JSONException e) {
                    // JSON Parsing error
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Sends the stored customer ID and the device's ANDROID_ID to checkSecondDevice through the
     * reduced-timeout client; the reply is handled in onTaskComplete through listt.
     */
    public void checkForDeviceID(){

        // Overwrites the prefs field, which then points at MyPref instead of the first-run
        // preferences.
        prefs =  context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        String userID = prefs.getString("userID", "");


        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String wsFunction ="checkSecondDevice";
        // JSONObject.quote escapes both values and wraps them in quotes, so IDs containing quotes
        // or backslashes still give valid JSON.
        String finalData = "{ \"checkSecondDevice_data\": { \"id_customer\":"+JSONObject.quote(userID)+", \"udid\":"+JSONObject.quote(android_id)+" } }";

        WebServiceAccessReducedTimeout callws = new WebServiceAccessReducedTimeout(context , listt);
        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(finalData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String json = jsonObjSend.toString();
        String pic1 = null;
        String sound_file = null;

        // The request array holds the function name, the JSON body and two null entries.
        callws.execute(new String[]{wsFunction, json, pic1, sound_file});
    }

    /**
     * Starts the server chain. listt is assigned before the request is created so that this
     * response, and the later device check, report to this fragment.
     */
    public void getDateFromServerBeforeDataLoad(){

        listt =  this;
        String wsFunction ="get_today_date";
        String finalData="{\"get_today_date_data\": {}}";


        WebServiceAccess callws = new WebServiceAccess(context , listt);
        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(finalData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String json = jsonObjSend.toString();
        String pic1 = null;
        String sound_file = null;

        callws.execute(new String[]{wsFunction, json, pic1, sound_file});
    }
    /**
     * Reads every workbook from the local database and creates the database first if it is
     * missing. If creation throws IOException, mItems is left unchanged. Because mItems is
     * replaced with a new list, the adapter must be re-attached afterwards for the change to
     * appear.
     */
    public void loadData(){
        if(dbh.checkDataBase()){
            System.out.println("yes DB");
            mItems =dbh.getAllWorkbook();

        }else{
            System.out.println("NO DB");
            try {
                dbh.createDataBase();
                mItems = dbh.getAllWorkbook();

            } catch (IOException e) {

                e.printStackTrace();
            }

        }

    }

    /**
     * Builds a new adapter from the current mItems and server date each time it is called.
     * setOnScrollListener replaces the listener from an earlier call and leaves the listener added
     * with addOnScrollListener in place.
     */
    public void attachAdapterToView(){
        mAdapter = new WorkbookRVAdapter(getActivity(), mItems, currentDay, currentMonth, currentYear);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                IsScrolling=false;
                HasStartedScroll = true;

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(HasStartedScroll){

                    IsScrolling=true;
                }

            }
        });
    }

    @Subscribe
    public void onMessageEvent(BookSelectEvent event) {

        if(event.message.equals("SelectWorkbook")){
            if(!selectedBooksID.contains(event.workbookID)){
                selectedBooksID.add(event.workbookID);
                selectedBooksName.add(event.workbookName);
            }
            if(selectedBooksID.size()>0){

                FAB.setVisibility(View.VISIBLE);
            }
        }
        if(event.message.equals("DeSelectWorkbook")){
            if(selectedBooksID.contains(event.workbookID)){

                for (Iterator<String> stringIterator = selectedBooksID.iterator(); stringIterator.hasNext();){
                    String string = stringIterator.next();
                    if (string.equals(event.workbookID))
                        stringIterator.remove();
                }

                for (Iterator<String> stringIterator = selectedBooksName.iterator(); stringIterator.hasNext();){
                    String string = stringIterator.next();
                    if (string.equals(event.workbookName))
                        stringIterator.remove();
                }

                System.out.println("workbook removed!!");
            }
            if (selectedBooksID.size()==0){

                FAB.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, and unregistered in onStop, so selection
        // events sent while it is stopped are not received.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Orders ascending by the natural ordering of each item's sorting level.
     */
    public class LevelComparator implements Comparator<WorkbookListItem> {

        @Override
        public int compare(WorkbookListItem o1, WorkbookListItem o2) {

            return o1.getSorting_level().compareTo(o2.getSorting_level());
        }


    }
    /**
     * Orders ascending by the natural ordering of each item's subject name.
     */
    public class SubjectComparator implements Comparator<WorkbookListItem>{

        @Override
        public int compare(WorkbookListItem o1, WorkbookListItem o2) {

            return o1.getSubject_name().compareTo(o2.getSubject_name());
        }


    }
    /**
     * Compares only the first ten characters of each download date, read as yyyy-MM-dd, so items
     * downloaded on the same day compare as equal. If a date fails to parse, that side keeps the
     * current time, so it sorts after every parsed past date.
     */
    public class DateComparator implements Comparator<WorkbookListItem>{

        @Override
        public int compare(WorkbookListItem o1, WorkbookListItem o2) {
            Date date1 = new Date();
            Date date2 = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String dateInString1 = o1.getDownload_date().substring(0,10);
            String dateInString2 = o2.getDownload_date().substring(0,10);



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
     * On API 23 and above, returns true if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it
     * asks for the permission with request code 1 and returns false without waiting for the
     * answer. Below API 23 it always returns true.
     */
    public  boolean isStoragePermissionGranted() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                flag = true;
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                flag = false;
            }
        }
        return flag;

    }

    /**
     * Counts as available only when there is an active network and it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Logged in means the userID stored in MyPref is non-empty; the logout path in onTaskComplete
     * writes an empty value, which makes this return false. The prefs field is overwritten here as
     * well.
     */
    public boolean checkForLogInStatus(){

        prefs =this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String  userID = prefs.getString("userID", "");
        if(!userID.equals("")){
            return true;
        }else{
            return false;
        }

    }


}
