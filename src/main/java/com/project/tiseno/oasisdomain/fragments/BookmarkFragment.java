/*
 * Shows the user's bookmarks in a RecyclerView: all of them, or only those of one subchapter and
 * type when MainActivity.fromBookmarkStudyModeFragment is set. When the view is built, it sets up
 * MainActivity's shared toolbar and then branches on connectivity. Online, it sends a
 * "checkSecondDevice" request, and onTaskComplete either clears the stored login and sends the
 * user to LoginActivity, or reloads the list from the local database through updatedata. Offline,
 * loaddata fills the list from the database at once. The adapter and this fragment work on the
 * same mItems list, which is cleared and refilled in place.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.project.tiseno.oasisdomain.LoginActivity;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.BookmarkRVAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccessReducedTimeout;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject> {
    View _rootView;
    ImageButton bookmarkBtn;
    private RecyclerView recyclerView;
    private BookmarkRVAdapter mAdapter;
    /**
     * Handed to BookmarkRVAdapter in onCreateView; loaddata appends to this same list object and
     * updatedata clears it.
     */
    private ArrayList<BookmarkItem> mItems = new ArrayList<>();
    private DatabaseHelper dbh;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Counts failed checkSecondDevice replies. It is reset in onCreateView and after the final
     * failure, so each new view starts with the full set of retries.
     */
    int connectionRetryCounter = 0;

    /**
     * Both parameters are ignored; subchapterId and subcapterType have to be set on the public
     * fields after creation.
     */
    public static BookmarkFragment newInstance(String param1, String param2) {
        BookmarkFragment fragment = new BookmarkFragment();
        return fragment;
    }

    /**
     * Copied into MainActivity's static fields only in study mode, and loaddata reads those static
     * copies, not these fields.
     */
    public String subchapterId, subcapterType;

    public BookmarkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        connectionRetryCounter = 0;

        MainActivity.currentFragment = "BookmarkFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        // If either field is null, MainActivity keeps its earlier values, so study mode then lists
        // the previously chosen subchapter.
        if (MainActivity.fromBookmarkStudyModeFragment && subchapterId != null && subcapterType != null) {
            MainActivity.subchapterId = subchapterId;
            MainActivity.subcapterType = subcapterType;
        }

        _rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);

        setupToolbar();

        dbh = DatabaseHelper.getInstance(getActivity());

        recyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        mAdapter = new BookmarkRVAdapter(getActivity(), mItems, BookmarkFragment.this);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Fields outlive the view, so a rebuilt view would otherwise append the same bookmarks a
        // second time.
        mItems.clear();

        // Online, the list stays empty until the server reply reaches onTaskComplete and calls
        // updatedata.
        if (isNetworkAvailable()) {
            checkForDeviceID();
        } else {
            loaddata();
        }

        return _rootView;
    }

    /**
     * In study mode, the drawer indicator is turned off and the back button is shown. Otherwise,
     * the drawer is unlocked, its indicator is restored, the first toolbar replaces the second,
     * and search mode ends. In both cases the sort, search, feedback, bookmark, zoom and help
     * buttons are hidden.
     */
    private void setupToolbar() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (MainActivity.fromBookmarkStudyModeFragment) {
            MainActivity.title.setText("Bookmarked Questions");
            MainActivity.backBtn.setVisibility(View.VISIBLE);
            mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            mainActivity.mDrawerToggle.syncState();

            MainActivity.backBtn.setVisibility(View.VISIBLE);
            MainActivity.sortBtn.setVisibility(View.GONE);
            MainActivity.searchBtn.setVisibility(View.GONE);
            MainActivity.feedbackBtn.setVisibility(View.GONE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
            MainActivity.zoomBtn.setVisibility(View.GONE);
            MainActivity.helpBtn.setVisibility(View.GONE);
        } else {
            MainActivity.Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mainActivity.mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            mainActivity.mDrawerToggle.syncState();

            MainActivity.title.setText("Bookmarks");
            MainActivity.toolbar.setVisibility(View.VISIBLE);
            MainActivity.toolbar2.setVisibility(View.GONE);
            MainActivity.searchMode = false;
            MainActivity.backBtn.setVisibility(View.GONE);
            MainActivity.sortBtn.setVisibility(View.GONE);
            MainActivity.searchBtn.setVisibility(View.GONE);
            MainActivity.feedbackBtn.setVisibility(View.GONE);
            MainActivity.bookmarkBtn.setVisibility(View.GONE);
            MainActivity.zoomBtn.setVisibility(View.GONE);
            MainActivity.helpBtn.setVisibility(View.GONE);
        }
    }

    public void getdummydata() {
    }

    /**
     * Appends without clearing, so callers clear first. If the database file is missing,
     * createDataBase runs before the query; an IOException there is only printed and leaves the
     * list as it was.
     */
    public void loaddata() {
        if (dbh.checkDataBase()) {
            System.out.println("yes DB");
            System.out.println("ORLEN subchapterId: " + subchapterId);
            System.out.println("ORLEN subcapterType: " + subcapterType);
            if (MainActivity.fromBookmarkStudyModeFragment) {
                mItems.addAll(dbh.getBookMarkListBySubChapterId(MainActivity.subchapterId, MainActivity.subcapterType));
            } else {
                mItems.addAll(dbh.getBookMarkList());
            }
        } else {
            System.out.println("NO DB");
            try {
                dbh.createDataBase();
                if (MainActivity.fromBookmarkStudyModeFragment) {
                    mItems.addAll(dbh.getBookMarkListBySubChapterId(MainActivity.subchapterId, MainActivity.subcapterType));
                } else {
                    mItems.addAll(dbh.getBookMarkList());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The background reflects the count: 0 bookmarks shows the no-bookmarks image, and 1 or
        // more shows the plain background.
        if (mItems.size() == 0) {
            recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background_no_bookmarked));
        } else {
            recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background));
        }
    }

    /**
     * The adapter is told about the empty list before loaddata refills it, so it never holds
     * positions for removed items.
     */
    public void updatedata() {
        mItems.clear();
        mAdapter.notifyDataSetChanged();

        loaddata();
    }

    /**
     * Sends the stored userID (empty when none is stored) and the device's ANDROID_ID.
     * JSONObject.quote escapes both values, so userID 42 gives {"checkSecondDevice_data":
     * {"id_customer":"42", "udid":"…"}}. The reply arrives asynchronously in onTaskComplete, which
     * matches it by the action name "checkSecondDevice".
     */
    public void checkForDeviceID(){
        SharedPreferences pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String userid = pref.getString("userID", "");
        String udid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String action = "checkSecondDevice";
        String data = "{ \"checkSecondDevice_data\": {" +
                " \"id_customer\":" +
                JSONObject.quote(userid) +
                ", \"udid\":" +
                JSONObject.quote(udid) +
                " } }";

        WebServiceAccessReducedTimeout callws = new WebServiceAccessReducedTimeout(getActivity(),
                this);

        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String jsonStr = jsonObjSend.toString();

        String imagePath = null;
        String videoPath = null;
        // Slots three and four are the image and video paths; this request carries neither.
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});
    }

    /**
     * False when there is no active network or when the active one is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onTaskComplete(String url, JSONObject result) {
        System.out.println("Come geree : " + url);
        // Replies for any other action, or that arrive once the screen is gone, are ignored.
        if (url.equals("checkSecondDevice") && isAdded()) {
            // A null result is treated as a failed connection and handled by the retry branch.
            if (result != null) {
                try {
                    // "1" means the login must end on this device. A missing key throws a
                    // JSONException, which is only printed, so the list stays empty.
                    if (result.getString("should_logout").equals("1")) {
                        System.out.println("Another device already logged in. You have been logged out.");
                        // The stored login is cleared before the dialog appears, so the user is
                        // logged out even if the app closes first.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                        editor.putString("userID", "");
                        editor.putString("udid", "");
                        editor.commit();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        System.out.println("Come geree22");
                        updatedata();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Retry the device check up to three times before giving up
                if(connectionRetryCounter < 3 ){
                    connectionRetryCounter++;
                    checkForDeviceID();
                } else {
                    connectionRetryCounter = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

            }
        }
    }
}
