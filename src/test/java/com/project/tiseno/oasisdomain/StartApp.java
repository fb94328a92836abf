/*
 * Starts the web service on a free port, passes its addresses to the app as system properties, and
 * runs this class's one test under Robolectric to print the launcher screen's visible texts. main
 * controls the order: the server must be up and its addresses set before JUnitCore runs launch.
 * Afterwards main stops the server and exits with 0 or 1 according to the test result.
 */
package com.project.tiseno.oasisdomain;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServiceStandIn;

/**
 * The README's start command: the web service's stand-in on a free port, then the app's launcher
 * activity under Robolectric, printing what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        WebServiceStandIn server = WebServiceStandIn.start(0);
        System.setProperty("oasis.domain", server.apiBase());
        System.setProperty("oasis.data.domain", server.dataBase());
        System.out.println("Web service stand-in: " + server.apiBase());
        // Failures are printed as stack traces instead of being thrown, and the exit code below
        // reports whether any test failed.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Activity activity = AppTestSupport.launchApp();
        System.out.println("Launcher activity: " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets: an empty field whose hint is Password
            // prints as "[Password]". With neither text nor hint, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in layout order with the same indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
