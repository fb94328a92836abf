/*
 * Collects a feedback subject, message and email address and posts them to the server as the
 * "sendFeedback" action. The send trigger is MainActivity's shared feedback button, whose click
 * listener is installed each time the view is built. The listener reads the fields, validates them
 * and calls sendfeedbackWS, which builds the JSON body from the stored strings. onTaskComplete
 * then shows a success dialog, an error toast, or a no-internet dialog when no result came back.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccess;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject> {
    View _rootView;
    ImageButton feedbackBtn;

    /**
     * Filled from the edit texts only at click time; sendfeedbackWS reads these fields, not the
     * views.
     */
    String feedbacktxt = "";
    String emailtxt = "";
    /**
     * The subject the spinner shows: its first item when the view is built, then each selection.
     */
    String subjecttxt = "";

    EditText feedbackET;
    MaterialSpinner subjectSpinner;
    EditText emailET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MainActivity.currentFragment = "FeedbackFragment";
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        _rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        setupToolbar();

        subjectSpinner = (MaterialSpinner) _rootView.findViewById(R.id.subjectSpinner);
        feedbackET = (EditText) _rootView.findViewById(R.id.feedbackET);
        emailET = (EditText) _rootView.findViewById(R.id.emailET);

        // Right after setItems, the spinner shows its first item, so subjecttxt starts as "General
        // Feedback".
        subjectSpinner.setItems("General Feedback", "Report a problem");
        subjecttxt = subjectSpinner.getText().toString();
        subjectSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Only these two labels change the subject; each also swaps the message hint to
                // match.
                if (item.equals("General Feedback")) {
                    subjecttxt = item;
                    feedbackET.setHint("Tell us what you love or what you would love us to improve on.");
                }
                if (item.equals("Report a problem")) {
                    subjecttxt = item;
                    feedbackET.setHint("Something not working? Tell us what we can do to fix things for you.");
                }
            }
        });


        // The listener is replaced on each view build, so the shared button always acts on this
        // fragment's latest views.
        feedbackBtn = MainActivity.feedbackBtn;
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(feedbacktxt);
                feedbacktxt = feedbackET.getText().toString();
                emailtxt = emailET.getText().toString();

                // A field counts as empty when it is exactly empty; feedback made only of spaces
                // counts as empty too.
                if (feedbacktxt.trim().equals("") || subjecttxt.equals("") || emailtxt.equals("")) {
                    showFillAllFieldsAlert();
                } else {
                    // The email is not trimmed, so leading or trailing spaces make the match fail.
                    if (isValidEmail(emailtxt)) {
                        sendfeedbackWS();
                    } else {
                        showValidEmailAlert();
                    }
                }

            }
        });


        return _rootView;
    }

    /**
     * Disables the drawer indicator and shows only the back and feedback buttons. The feedback
     * button acts as "send" on this screen.
     */
    private void setupToolbar() {
        MainActivity.title.setText("Help & Support");
        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.VISIBLE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
    }

    /**
     * JSONObject.quote escapes user text: a message He said "hi" becomes "He said \"hi\"", so
     * quotes and newlines cannot break the body. The body is then parsed and serialized again
     * before it is sent.
     */
    public void sendfeedbackWS() {

        String action = "sendFeedback";
        String data = "{ \"sendFeedback_data\": {" +
                " \"email\":" +
                JSONObject.quote(emailtxt) +
                ", \"subject\":" +
                JSONObject.quote(subjecttxt) +
                ", \"body\":" +
                JSONObject.quote(feedbacktxt) +
                " } }";

        WebServiceAccess callws = new WebServiceAccess(getActivity(),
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
        callws.execute(new String[]{action, jsonStr, imagePath, videoPath});
    }

    public final static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * The OK listener is empty because the dialog button dismisses the dialog by itself.
     */
    public void showFillAllFieldsAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("MyStudy Pro");
        alertDialog.setMessage("Please fill all the fields");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    public void showValidEmailAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("MyStudy Pro");
        alertDialog.setMessage("Please enter a valid email");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();
    }

    public void showSuccessAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("MyStudy Pro");
        alertDialog.setMessage("Feedback Sent!");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.show();

    }

    @Override
    public void onTaskComplete(String url, JSONObject result) {
        if (result != null) {
            try {
                // Only "1" is a success. Any other value, or a missing key (which throws), ends in
                // the error toast.
                String success = result.getString("result");
                if (success.equals("1")) {
                    showSuccessAlert();
                } else {
                    Toast efg = Toast.makeText(getActivity(), "Error sending feedback. Please try again", Toast.LENGTH_LONG);
                    efg.setGravity(Gravity.CENTER, 0, 0);
                    efg.show();
                }
            }catch (Exception e){
                Toast efg = Toast.makeText(getActivity(), "Error sending feedback. Please try again", Toast.LENGTH_LONG);
                efg.setGravity(Gravity.CENTER, 0, 0);
                efg.show();
            }

        } else {
            // A null result means no reply arrived, so the user is asked to check the connection.
            android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder1.setTitle("Message");
            builder1.setMessage("Please connect to the Internet");
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }
}
