/*
 * Decides at launch whether sign-in is needed and, if it is, runs it as a web request whose reply
 * comes back through onTaskComplete. onCreate either forwards at once or wires the two links;
 * login checks the fields and builds the nested request; onTaskComplete parses the reply, writes
 * the session to MyPref and moves on. udid is filled in login and read again in onTaskComplete, so
 * the reply handler relies on login having run first. Problems are shown in OK dialogs, except a
 * reply that cannot be parsed, which gets a centred toast.
 */
package com.project.tiseno.oasisdomain;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen and launcher. A stored userID goes straight on to MainActivity; otherwise the
 * typed email and password are checked by get_customerid_by_email_password, and the customer id
 * it returns is stored in MyPref as userID.
 */
public class LoginActivity extends AppCompatActivity implements AsyncTaskCompleteListener<JSONObject> {

    EditText emailET, passwordET;
    String udid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty userID counts as signed in; a missing key gives the default "" and falls
        // through to the form.
        if (!getSharedPreferences("MyPref", MODE_PRIVATE).getString("userID", "").equals("")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here keeps setContentView and the listeners from running on an activity
            // that is already finishing.
            return;
        }

        setContentView(R.layout.login_alert_dialog);
        emailET = (EditText) findViewById(R.id.username);
        passwordET = (EditText) findViewById(R.id.password);

        // RegisterFragment runs inside MainActivity, so the link opens MainActivity on it.
        TextView registerLink = (TextView) findViewById(R.id.text);
        registerLink.setText("Don't have an account?\n register here");
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra(MainActivity.EXTRA_REGISTER, true));
                // This screen is dropped, so Back from RegisterFragment in MainActivity starts
                // LoginActivity again.
                finish();
            }
        });

        Button loginButton = (Button) findViewById(R.id.loginbutton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(emailET.getText().toString(), passwordET.getText().toString());
            }
        });
    }

    private void login(String email, String pass) {
        // Only an exact empty string is rejected, so input of spaces still sends a request.
        if (email.equals("") || pass.equals("")) {
            showMessage("Please enter your email and password.");
            return;
        }
        // Kept in a field so onTaskComplete stores the same device id that was sent.
        udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            JSONObject data = new JSONObject().put("email", email).put("passwd", pass).put("udid", udid);
            // The body is {"get_customerid_by_email_password_data": {"email": ..., "passwd": ...,
            // "udid": ...}}.
            JSONObject jsonObjSend = new JSONObject().put("get_customerid_by_email_password_data", data);
            // This activity is passed as the listener, so the reply arrives in onTaskComplete with
            // this URL name.
            new WebServiceAccess(this, this).execute("get_customerid_by_email_password", jsonObjSend.toString(), null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(String url, JSONObject result) {
        // A null result is taken to mean there was no connection.
        if (result == null) {
            showMessage("Please connect to the Internet");
            return;
        }
        try {
            // Only "1" counts as success. A missing "result", "data" or "list", or an empty list,
            // throws JSONException and ends in the toast below.
            if (result.getString("result").equals("1")) {
                JSONObject customer = result.getJSONObject("data").getJSONArray("list").getJSONObject(0);
                // Example: firstname "Ann" and lastname "" give "Ann " trimmed to "Ann"; if both
                // are empty the result is "", and the typed email is stored instead.
                String userName = (customer.optString("firstname") + " " + customer.optString("lastname")).trim();
                SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                editor.putString("userID", customer.getString("id_customer"));
                editor.putString("udid", udid);
                editor.putString("userName", userName.equals("") ? emailET.getText().toString() : userName);
                // commit writes before it returns, so the next launch finds userID and skips the
                // form.
                editor.commit();

                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                showMessage("Incorrect username/password.\n Please try again");
            }
        } catch (JSONException e) {
            Toast efg = Toast.makeText(this, "Error signing in. Please try again", Toast.LENGTH_LONG);
            efg.setGravity(Gravity.CENTER, 0, 0);
            efg.show();
        }
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
}
