/*
 * Drives the sign-in, registration and sign-out screens through Robolectric against the web
 * service held in the inherited server field, then checks the saved preferences, the dialogs and
 * the next activity started. signIn and register type into the real views and click the real
 * buttons, and assertOpens reads the intent the departing activity recorded. All tests share the
 * preferences and that server. So the no-server test starts a new server in a finally block, and
 * the other-device test signs in again on every pass because each pass ends signed out.
 */
package com.project.tiseno.oasisdomain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.fragments.DownloadCenterFragment;
import com.project.tiseno.oasisdomain.fragments.OptionsFragment;
import com.project.tiseno.oasisdomain.fragments.RegisterFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static com.project.tiseno.oasisdomain.AppTestSupport.dialogMessage;
import static com.project.tiseno.oasisdomain.AppTestSupport.myPref;
import static com.project.tiseno.oasisdomain.AppTestSupport.shown;
import static com.project.tiseno.oasisdomain.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, registering, signing out, and being signed out by another device. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /**
     * Reads the same Settings.Secure ANDROID_ID that the sign-in is expected to store under
     * "udid", so the comparison follows whatever Robolectric returns rather than a fixed value.
     */
    private static String deviceId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Types the account into the sign-in screen, presses Log in and waits for the answer. */
    private static LoginActivity signIn(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginbutton).performClick();
        // The wait ends on either outcome: a successful sign-in finishes the activity and a
        // refusal shows a dialog message, so the same helper serves passing and refused sign-ins.
        waitFor("the sign-in answer", () -> login.isFinishing() || dialogMessage() != null);
        return login;
    }

    /**
     * Checks both halves of a screen change: the current activity is finishing, and the next
     * intent it started names the expected class by its full name.
     */
    private static void assertOpens(Activity from, Class<?> activity) {
        assertTrue(from.isFinishing());
        assertEquals(activity.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresTheCustomerAndOpensWorkbooks() {
        LoginActivity login = signIn("demo@oasis.test", "demo1234");

        // After a successful sign-in, the customer's id, this device's id and the customer's name
        // must all be in the preferences.
        assertEquals("1001", myPref().getString("userID", ""));
        assertEquals(deviceId(), myPref().getString("udid", ""));
        assertEquals("Demo Student", myPref().getString("userName", ""));
        MainActivity main = AppTestSupport.openWorkbooksFrom(login);
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        // Drawer position 0 is the header row, and its username text must include the stored name.
        String header = ((TextView) drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.usernameText)).getText().toString();
        assertTrue(header, header.contains("Demo Student"));
        // The device that signed in last is the active one, so this one stays signed in.
        assertEquals("1001", myPref().getString("userID", ""));
    }

    @Test
    public void signInRefusesWrongPasswordEmptyFieldsAndNoServer() {
        LoginActivity login = signIn("demo@oasis.test", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("Incorrect username/password.\n Please try again", dialogMessage());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "demo@oasis.test");
        // Counts the dialogs shown so far, so the check below can prove that the click added
        // exactly one dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        login.findViewById(R.id.loginbutton).performClick();
        assertEquals("Please enter your email and password.", dialogMessage());
        // Refused before any request: the message is the only new dialog, no request's progress.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        // Stopping the server makes the request fail. The finally block starts a new server and
        // stores it in the shared field, so later steps and tests still have one even if an
        // assertion here fails.
        server.stop();
        try {
            login = signIn("demo@oasis.test", "demo1234");
            assertFalse(login.isFinishing());
            assertEquals("Please connect to the Internet", dialogMessage());
        } finally {
            server = startStandIn();
        }
        // None of the three refused attempts may leave a customer id behind.
        assertEquals("", myPref().getString("userID", ""));
    }

    @Test
    public void registerFromTheSignInScreenThenSignInWithTheNewAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The R.id.text view on the sign-in screen starts MainActivity with the registration form,
        // and the recorded intent is replayed to build it.
        login.findViewById(R.id.text).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof RegisterFragment);

        // Three refused attempts come first: an empty email, an email the form rejects as invalid,
        // and a retyped password that differs. Each one gets its own message.
        register(main, "", "pass1234", "pass1234");
        assertEquals("Please fill all the compulsory fields", dialogMessage());
        register(main, "new.student@oasis", "pass1234", "pass1234");
        assertEquals("Please enter a valid email ID", dialogMessage());
        register(main, "new.student@oasis.test", "pass1234", "other");
        assertEquals("Password do not match the re-typed password", dialogMessage());

        register(main, "new.student@oasis.test", "pass1234", "pass1234");
        waitFor("the registration answer", () -> "Registration Successfull!".equals(dialogMessage()));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog button's handler switch the fragment and start
        // the next activity before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Registering does not sign in: the download center sends the user to the sign-in screen.
        assertTrue(shown(main) instanceof DownloadCenterFragment);
        assertOpens(main, LoginActivity.class);

        // The account just created must be able to sign in.
        login = signIn("new.student@oasis.test", "pass1234");
        assertTrue(login.isFinishing());
        assertFalse(myPref().getString("userID", "").isEmpty());

        // EXTRA_REGISTER opens MainActivity straight on the registration form, and registering the
        // same email a second time must be refused.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.EXTRA_REGISTER, true)).setup().get();
        register(main, "new.student@oasis.test", "pass1234", "pass1234");
        waitFor("the second registration's answer", () -> dialogMessage() != null);
        assertEquals("Error registering. Please try again", dialogMessage());
    }

    /**
     * Fills all five fields, always with "New" and "Student" as the names, and presses Register
     * without waiting, so each caller waits for the dialog it expects.
     */
    private static void register(MainActivity main, String email, String password, String retyped) {
        type(main, R.id.firstnameET, "New");
        type(main, R.id.lastnameET, "Student");
        type(main, R.id.emailET, email);
        type(main, R.id.passwordET, password);
        type(main, R.id.retypepasswordET, retyped);
        main.findViewById(R.id.registerbtn).performClick();
    }

    @Test
    public void optionsLogOutBlanksTheUserAndReturnsToSignIn() {
        signIn("demo@oasis.test", "demo1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity opens on the workbooks, and their web calls are awaited before the drawer
        // is used.
        AppTestSupport.waitForWebCalls("the workbooks' date and device check");
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawerList);
        // Drawer position 5 opens the Options screen.
        drawer.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertTrue(shown(main) instanceof OptionsFragment);

        main.findViewById(R.id.logoutlayout).performClick();

        // With null as the default, these checks pass only if signing out wrote an empty string; a
        // removed key would fail them.
        assertEquals("", myPref().getString("userID", null));
        assertEquals("", myPref().getString("udid", null));
        assertOpens(main, LoginActivity.class);
    }

    @Test
    public void signingInOnAnotherDeviceSignsThisOneOutOfEachCheckedScreen() throws Exception {
        // Drawer rows: Workbooks, Download Center, Test History, Bookmarks.
        for (int row = 1; row <= 4; row++) {
            // Each pass ends signed out, so every pass signs in again before it opens
            // MainActivity.
            signIn("demo@oasis.test", "demo1234");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTestSupport.waitForWebCalls("the workbooks' date and device check");
            // No dialog yet, because this device is still the one that signed in last.
            assertNull(dialogMessage());

            // Once another device has signed in, opening the drawer row must run a device check
            // that refuses this one.
            signInOnAnotherDevice();
            ((RecyclerView) main.findViewById(R.id.drawerList)).findViewHolderForAdapterPosition(row).itemView.performClick();
            waitFor("the device check of drawer row " + row, () -> dialogMessage() != null);

            assertEquals("Please login again.", dialogMessage());
            // The customer id is already blank while the refusal dialog is showing, before its
            // button is pressed.
            assertEquals("", myPref().getString("userID", null));
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertOpens(main, LoginActivity.class);
        }
    }

    /** The same customer signs in on a second device, straight to the service. */
    private static void signInOnAnotherDevice() throws Exception {
        // Builds the request body: a JSON object under the endpoint's key, sent below as a
        // URL-encoded form field named json, with a udid that differs from this device's.
        String json = new JSONObject().put("get_customerid_by_email_password_data", new JSONObject()
                .put("email", "demo@oasis.test").put("passwd", "demo1234").put("udid", "another-device")).toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiBase() + "get_customerid_by_email_password").openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
        }
        // Reading the response code completes the request, and 200 confirms the server took the
        // second sign-in.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void registeringSendsTheOffersChoice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.EXTRA_REGISTER, true)).setup().get();
        ((CheckBox) main.findViewById(R.id.offersChkbox)).setChecked(true);
        register(main, "offers.student@oasis.test", "pass1234", "pass1234");
        waitFor("the registration answer", () -> "Registration Successfull!".equals(dialogMessage()));

        // The newest customer is the last one in the server's list, which is the account just
        // registered.
        JSONObject customer = server.customers().get(server.customers().size() - 1);
        assertEquals("offers.student@oasis.test", customer.optString("email"));
        assertEquals("1", customer.optString("optin"));
    }
}
