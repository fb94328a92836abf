/*
 * Shows the store web page inside a WebView and puts the shared MainActivity toolbar into its
 * top-level state. onCreateView records the current screen name, inflates the layout and sets up
 * the toolbar. It then starts the page load and configures the WebView.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;

/**
 * Shows the online store in a WebView.
 */
public class store_fragment extends Fragment {

    View _rootView;
    WebView webView;
    Context  context ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MainActivity.currentFragment = "StoreFragment";
        System.out.println("Current Fragment : "+MainActivity.currentFragment);
        // Inflate the layout for this fragment
        _rootView = inflater.inflate(R.layout.fragment_store_fragment, container, false);
        // Uses MainActivity's static context rather than this fragment's own.
        context = MainActivity.context;

        setupToolbar();

        webView=(WebView)_rootView.findViewById(R.id.webView_store);
        webView.loadUrl("https://www.store.example/index.php");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URLs to an outside browser.
        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);

        // Together with setUseWideViewPort below, the page is laid out at its own viewport width
        // and zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);




        return _rootView;
    }

    /**
     * Top-level toolbar state: the main toolbar is shown, the second one hidden, the drawer
     * indicator turned on and search mode cleared. The back button and all action buttons are
     * hidden. Casts getActivity(), so the fragment has to be attached to a MainActivity.
     */
    private void setupToolbar()
    {
        MainActivity.title.setText("Store");
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity _activity = (MainActivity) getActivity();
        _activity.mDrawerToggle.setDrawerIndicatorEnabled(true);
        _activity.mDrawerToggle.syncState();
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
