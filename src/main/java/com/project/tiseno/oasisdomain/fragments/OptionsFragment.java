/*
 * Builds the options screen, a list of rows that each swap MainActivity's fragment container to
 * another page, plus a logout row shown only while a user ID is stored. onCreateView inflates the
 * layout, sets up MainActivity's shared static toolbar, looks up the rows and attaches their click
 * handlers. Five rows open a WebviewFragment given a url and a title (four of them a bundled asset
 * page), and one opens FeedbackFragment. Login state and logout both go through the "MyPref"
 * shared preferences: checkForLogInStatus reads the userID entry, and performLogout blanks it
 * before handing over to LoginActivity.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.project.tiseno.oasisdomain.LoginActivity;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;

import org.json.JSONObject;

public class OptionsFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject> {
    /**
     * The framework re-creates fragments through this no-argument constructor when restoring
     * state, so it must stay public and take no arguments.
     */
    public OptionsFragment() {
        // Required empty public constructor
    }
    /**
     * The inflated layout; every row lookup below searches inside it, and onCreateView returns it.
     */
    View _rootView;

    /**
     * Clickable rows found in onCreateView; each gets its own listener there, and logOutView's
     * visibility also depends on the stored login state.
     */
    RelativeLayout aboutUsView,feedbacktoUsView,logOutView,
            termsAndConditionsView,faqView,privacypolicylayout,howToUselayout;


    /**
     * Taken from MainActivity's static context rather than from the fragment, and used for
     * preferences, the toast, the login intent and the offline dialog.
     */
    Context context;

    /**
     * Overwritten by each checkForLogInStatus call with the stored user ID, or with an empty
     * string when none is stored.
     */
    String userID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Publishes this screen's name in MainActivity's shared static field before anything else
        // runs; the println only logs it.
        MainActivity.currentFragment = "OptionsFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);
        // Inflate the layout for this fragment
        _rootView = inflater.inflate(R.layout.fragment_options, container, false);

        // Must be assigned before checkForLogInStatus runs further down, because that method reads
        // preferences through this context.
        context = MainActivity.context;

        // Resets the shared toolbar for this screen each time the view is created, undoing
        // whatever buttons the previous fragment made visible.
        setupToolbar();

        aboutUsView = (RelativeLayout) _rootView.findViewById(R.id.aboutuslayout);
        feedbacktoUsView = (RelativeLayout) _rootView.findViewById(R.id.feedbacklayout);
        termsAndConditionsView = (RelativeLayout) _rootView.findViewById(R.id.termslayout);
        faqView = (RelativeLayout) _rootView.findViewById(R.id.faqlayout);
        logOutView = (RelativeLayout) _rootView.findViewById(R.id.logoutlayout);
        privacypolicylayout = (RelativeLayout) _rootView.findViewById(R.id.privacypolicylayout);
        howToUselayout = (RelativeLayout) _rootView.findViewById(R.id.howToUselayout);

        // Evaluated only when the view is created, so the logout row reflects the login state at
        // that moment and is not updated while the screen stays open.
        if(!checkForLogInStatus()){
            logOutView.setVisibility(View.GONE);
        }else{
            logOutView.setVisibility(View.VISIBLE);
        }

        aboutUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The cast assumes the host activity is MainActivity, whose layout provides
                // R.id.fragmentContainer.
                MainActivity mainActivity = (MainActivity) getActivity();
                WebviewFragment fragment  = new WebviewFragment();

                //replace current fragment with WebviewFragment
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // replace removes whatever fragment sits in the container and adds the new one
                // under the tag "WebviewFragment"; nothing is added to the back stack.
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "WebviewFragment");
                fragmentTransaction.commit();
                // url and title are assigned after commit, which still reaches the new fragment in
                // time because commit only schedules the transaction for a later pass of the main
                // thread, before the fragment is attached.
                fragment.url = "file:///android_asset/aboutus2.html";
                fragment.title = "About Company and App";

            }
        });

        feedbacktoUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // FeedbackFragment needs no fields set, so it is created and committed with no
                // follow-up assignments.
                Fragment fragment = new FeedbackFragment();

                //replace current fragment with FeedbackFragment
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "FeedbackFragment");
                fragmentTransaction.commit();
            }
        });

        termsAndConditionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Same pattern as the About row: replace the container, commit, then set the page
                // url and title on the scheduled fragment.
                WebviewFragment fragment  = new WebviewFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "WebviewFragment");
                fragmentTransaction.commit();
                fragment.url = "file:///android_asset/terms.html";
                fragment.title = "Terms and Conditions";
            }


        });

        privacypolicylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Same replace-then-configure pattern, pointing the web page at the bundled
                // privacy policy asset.
                WebviewFragment fragment  = new WebviewFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "WebviewFragment");
                fragmentTransaction.commit();
                fragment.url = "file:///android_asset/privacypolicy.html";
                fragment.title = "Privacy Policy";
            }


        });

        howToUselayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Same replace-then-configure pattern, pointing the web page at the bundled
                // how-to-use asset.
                WebviewFragment fragment  = new WebviewFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "WebviewFragment");
                fragmentTransaction.commit();
                fragment.url = "file:///android_asset/howtouse.html";
                fragment.title = "How to use MyStudy Pro";
            }


        });


        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Uses the same WebviewFragment flow as the other rows; only the title and url
                // values differ.
                WebviewFragment fragment  = new WebviewFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction  = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "WebviewFragment");
                fragmentTransaction.commit();
                fragment.url = "";
                fragment.title = "FAQ";
            }

        });

        logOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logout is allowed only when a network is connected; offline, the user sees a
                // dialog and the stored user ID is left as it is.
                if(isNetworkAvailable()){
                    performLogout();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // setCancelable(false) stops the back key and outside taps from closing the
                    // dialog, so the OK button is the only way out.
                    builder.setMessage("Please connect to the internet in order to logout.")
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
        });

        return _rootView;
    }

    /**
     * Clears the stored user ID and udid, confirms with a toast, then replaces the whole activity
     * with LoginActivity.
     */
    private void performLogout() {
        SharedPreferences pref=context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Writes the same empty value that checkForLogInStatus treats as logged out, so the logout
        // row stays hidden on the next visit.
        edit.putString("userID","");
        edit.putString("udid","");
        // commit writes the preferences synchronously, so the cleared values are stored before the
        // activity is finished below.
        edit.commit();

        Toast.makeText(context, "Logged Out!", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(context, LoginActivity.class);

        // finish only asks for the activity to close, so the fragment is still attached when
        // startActivity runs on the next line.
        getActivity().finish();
        startActivity(intent);
    }


    @Override
    public void onTaskComplete(String url, JSONObject result) {

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so the null check comes
     * before isConnected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Relies on MainActivity's static toolbar views already existing, since every line writes
     * straight to them.
     */
    private void setupToolbar(){
        MainActivity.title.setText("Options");
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity activity=(MainActivity)getActivity();
        // Shows the drawer indicator, not a back arrow; syncState redraws it to match the drawer's
        // current open or closed state.
        activity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        activity.mDrawerToggle.syncState();
        MainActivity.searchMode = false;
        MainActivity.backBtn.setVisibility(View.GONE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
    }

    //checks whether a user ID is stored, i.e. a user is logged in
    public boolean checkForLogInStatus(){
        // The empty string doubles as the default, so a missing entry and a blanked entry both
        // return false.
        userID = "";
        userID = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("userID", userID);
        if(userID.equals("")){
            return false;
        }else{
            return true;
        }

    }
}
