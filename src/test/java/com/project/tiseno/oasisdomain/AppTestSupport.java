package com.project.tiseno.oasisdomain;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.project.tiseno.oasisdomain.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.WebServiceStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the web service's stand-in on the port that surefire's oasis.domain names,
 * waiting on the main looper, a signed-in user, and the app's singletons between tests.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static WebServiceStandIn startStandIn() {
        return WebServiceStandIn.start(URI.create(System.getProperty("oasis.domain")).getPort());
    }

    /** Runs the main looper, where web answers and Picasso arrive, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences myPref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** Stores a signed-in customer as LoginActivity does, with this device's id, past the first run. */
    public static void signIn(String userId) {
        Context context = RuntimeEnvironment.getApplication();
        myPref().edit().putString("userID", userId).putString("userName", "Demo Student")
                .putString("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).commit();
        context.getSharedPreferences("com.project.tiseno.oasisdomain", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
    }

    /** The screen that fills MainActivity's fragment container. */
    public static Fragment shown(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Each test gets a new application with empty storage; the database helper is a singleton
     * that would keep the last test's file path. The device gets an ANDROID_ID, as a real one has.
     */
    public static void resetSingletons() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits until no web call's progress dialog is showing: the calls of a screen are answered. */
    public static void waitForWebCalls(String what) {
        waitFor(what, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The message of the dialog shown last, if it is still showing and not a progress dialog, else null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
