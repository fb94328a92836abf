/*
 * Shows one web page in a WebView under the app's shared toolbar. The caller sets url and title on
 * the instance before its view is created. onCreateView inflates the layout, records this screen
 * as MainActivity's current fragment, configures the toolbar with the title, and loads the url.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;

public class WebviewFragment extends Fragment {
    WebView webView;
    public String url = "";
    public String title = "";
    View _rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        _rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        MainActivity.currentFragment = "WebviewFragment";
        setupToolbar();

        webView = (WebView)_rootView.findViewById(R.id.webView);
        // The url is read only here, so changing the field after the view exists has no effect
        // until the view is rebuilt.
        webView.loadUrl(url);

        return _rootView;
    }
    private void setupToolbar() {
        // Shows the title field in MainActivity's static toolbar; the cast below requires the host
        // activity to be MainActivity.
        MainActivity.title.setText(title);
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);

    }


}
