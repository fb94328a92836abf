/*
 * Shows the stored test history in a vertical list and, when a network is available, first asks
 * the web service whether this account must be logged out on this device. onCreateView wires the
 * RecyclerView to mItems, which the adapter and getdata share, then either sends the check through
 * checkForDeviceID or loads the local history at once. The reply arrives in onTaskComplete. A
 * should_logout of "1" wipes the saved login and sends the user to LoginActivity, any other value
 * reloads the list through updatedata, and a null reply retries the check before warning about the
 * connection. Toolbar and drawer state live in static fields of MainActivity, which setupToolbar
 * rewrites each time the view is built.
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

import com.project.tiseno.oasisdomain.LoginActivity;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.TestHistoryRVAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.items.TestHistoryItem;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccessReducedTimeout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject>
{

    View _rootView;
    private RecyclerView recyclerView;
    private TestHistoryRVAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Backs the adapter: getdata appends to it and updatedata empties it, so the screen and the
     * adapter always read the same list object.
     */
    private ArrayList<TestHistoryItem> mItems = new ArrayList<TestHistoryItem>();
    /**
     * Counts consecutive null replies to the device check; onTaskComplete resends while it is
     * below 3 and sets it back to 0 once it gives up.
     */
    int connectionRetryCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        MainActivity.currentFragment = "TestHistoryFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        _rootView = inflater.inflate(R.layout.fragment_test_history, container, false);

        setupToolbar();

        recyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        // The adapter holds this same mItems object, so later changes to mItems need only a notify
        // call, not a new adapter; it also receives this fragment as its third argument.
        mAdapter = new TestHistoryRVAdapter(getActivity(), mItems,TestHistoryFragment.this);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 100000 off-screen item views bound instead of recycling them, so rows are
        // rarely rebound once created.
        recyclerView.setItemViewCacheSize(100000);
        recyclerView.setAdapter(mAdapter);
        // mItems is a field and survives when the view is rebuilt for the same fragment instance,
        // so it is emptied here to avoid listing each record twice.
        mItems.clear();
        // Online, the list stays empty until the device check replies without a logout; offline,
        // it is filled straight from the database with no check.
        if(isNetworkAvailable())
        {
            checkForDeviceID();
        }
        else
        {
            getdata();
        }


        return _rootView;
    }


    /**
     * Puts the shared MainActivity toolbar into its top-level state: drawer unlocked with the
     * hamburger indicator, only the first toolbar shown, search mode off and every listed action
     * button hidden.
     */
    private void setupToolbar()
    {
        MainActivity mainActivity = (MainActivity) getActivity();

        MainActivity.Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mainActivity.mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        mainActivity.mDrawerToggle.syncState();

        MainActivity.title.setText("Test History");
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

    /**
     * Appends rather than replaces, so callers must empty mItems first, as onCreateView and
     * updatedata do. It does not notify the adapter; on first load the list is filled before the
     * RecyclerView lays out. An empty result swaps the background to the no-history image.
     */
    void getdata()
    {
        DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());

        mItems.addAll(dbh.getTestHistory());

        if(mItems.size() == 0)
        {
            recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background_no_test_history));
        }
        else
        {
            recyclerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_background));
        }
    }

    /**
     * Notifies the adapter between clearing and reloading; RecyclerView runs the resulting layout
     * later on the main thread, after this method returns, so the rows it rebinds come from the
     * refilled list.
     */
    public void updatedata()
    {
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        getdata();
    }

    //    *************************************Check For Login*************************************
    public void checkForDeviceID()
    {
        /* Getting SharedPreferences */
        SharedPreferences getPrefs        = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        /* Getting the stored user ID */
        String userID                     = getPrefs.getString("userID", "");
        // The device's ANDROID_ID is sent together with the stored customer ID; the reply's
        // should_logout field is read in onTaskComplete.
        String udid                       = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        String action                     = "checkSecondDevice";
        // Body shape is {"checkSecondDevice_data": {"id_customer": ..., "udid": ...}}; with no
        // stored login, id_customer goes out as an empty string.
        String data                       = "{ \"checkSecondDevice_data\": { \"id_customer\":\""+userID+"\", \"udid\":\""+udid+"\" } }";
        WebServiceAccessReducedTimeout callws = new WebServiceAccessReducedTimeout(getActivity(), TestHistoryFragment.this);
        JSONObject jsonObjSend            = null;

        try
        {
            jsonObjSend = new JSONObject(data);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        String jsonStr                    = jsonObjSend.toString();
        String imagePath                  = null;
        String videoPath                  = null;
        // Sends the action name, the JSON body and two null file paths, since this request carries
        // no image or video.
        callws.execute(action, jsonStr, imagePath, videoPath);
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo           = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a network that is
        // still connecting counts as unavailable.
        return activeNetworkInfo                != null && activeNetworkInfo.isConnected();
    }

    /**
     * url here is the action name given to execute, not an address. Only "checkSecondDevice" is
     * handled; other actions, and replies that arrive once the screen is gone, are ignored.
     */
    @Override
    public void onTaskComplete(String url, JSONObject result)
    {
        String checkSecondDevice      = "checkSecondDevice";
        System.out.println("Come geree : " + url);

//        *************************************Check For Login**********************************
        if (url.equals(checkSecondDevice) && isAdded())
        {
            if (result != null)
            {
                try
                {
                    // getString throws JSONException when should_logout is absent; that lands in
                    // the catch below and leaves the list unfilled.
                    String shouldLogout   = result.getString("should_logout");

                    //'1' - another device already logged in. Logout the user from this device also
                    if(shouldLogout.equals("1"))
                    {
                        System.out.println("Another device already logged in. You have been logged out.");

                        /* Getting a reference to SharedPreferences */
                        SharedPreferences getPrefs        = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        /* Editor for Editing sharedpreferences */
                        SharedPreferences.Editor prefsEditor         = getPrefs.edit();
                        /* Clearing the stored login data */
                        prefsEditor.putString("userID", "");
                        // Blanking both keys makes the stored login read as empty to any code that
                        // reads userID or udid from MyPref.
                        prefsEditor.putString("udid", "");
                        /* Committing the changes */
                        prefsEditor.commit();

                        AlertDialog.Builder builder     = new AlertDialog.Builder(getActivity());
                        // Not cancelable, so the only way out is OK, which leads to the login
                        // screen.
                        builder.setMessage("Please login again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                                Intent loginActivity      = new Intent(getActivity(), LoginActivity.class);
                                // MainActivity is finished so Back from the login screen cannot
                                // return to it.
                                getActivity().finish();        //close 'MainActivity'
                                startActivity(loginActivity);
                            }
                        });;
                        AlertDialog alert               = builder.create();
                        alert.show();
                    }
                    else
                    {
                        System.out.println("Come geree22");
                        // Any value other than "1" lets this device stay logged in, so the history
                        // is loaded from the database.
                        updatedata();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Example: the first request returns null, so the counter goes 0 to 1 and the
                // check is resent. Null replies then take it to 2 and to 3, each with a resend. A
                // fourth null reply finds 3 and shows the alert, so at most four requests go out
                // per round.
                if(connectionRetryCounter < 3)
                {
                    connectionRetryCounter =  connectionRetryCounter + 1;
                    checkForDeviceID();
                }
                else
                {
                    // Reset before the alert so the next check starts with a fresh set of three
                    // retries; the list is left empty because getdata was never reached.
                    connectionRetryCounter = 0;
                    AlertDialog.Builder builder     = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Please check your internet connection and try again.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });;
                    AlertDialog alert               = builder.create();
                    alert.show();
                }
            }
        }

    }
}
