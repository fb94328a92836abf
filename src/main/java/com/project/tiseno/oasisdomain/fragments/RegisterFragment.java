/*
 * Collects registration details, validates them when the register button is tapped, sends them as
 * JSON to a web service, and reacts to the reply. onCreateView binds the views and two click
 * listeners. The date listener stores the chosen birthday in dobTxt, and the register listener
 * copies the inputs into the string fields before registerUser reads them. registerUser passes
 * this fragment as the completion listener, so onTaskComplete receives the reply and closes the
 * progress dialog that was opened before the call. On success it clears the back stack and opens
 * DownloadCenterFragment. The host must be MainActivity, whose static toolbar views and state the
 * fragment changes.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccess;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements AsyncTaskCompleteListener<JSONObject>{


    EditText firstNameET, lastNameET, emailET, passwordET, retypePasswordET;

    Button setDateBtn;
    CheckBox newsLetterChkbox, offersChkbox;
    Button registerBtn;
    /**
     * Snapshots of the form, refilled on each register tap. They start empty, so a user who never
     * picks a date is sent an empty birthday.
     */
    String firstNameTxt = "", lastNameTxt = "", emailTxt = "", passwordTxt = "", retypePasswordTxt = "", dobTxt = "";
    /**
     * Hold "1" or "0" from the two check boxes, sent as the newsletter and optin values.
     */
    String newslettercheck = "", offercheck = "";

    //My Calendar Object
    DatePicker datePicker;
    Calendar calendar;
    /**
     * These start as today's date with a zero-based month. After a date is picked they hold that
     * date with a one-based month.
     */
    int year, month, day;

    View _rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // Records the visible screen in a static MainActivity field shared across fragments.
        MainActivity.currentFragment = "RegisterFragment";

        // Requires getActivity() to be a MainActivity, because setupToolbar casts it.
        setupToolbar();


        firstNameET = (EditText) _rootView.findViewById(R.id.firstnameET);
        lastNameET = (EditText) _rootView.findViewById(R.id.lastnameET);
        emailET = (EditText) _rootView.findViewById(R.id.emailET);
        passwordET = (EditText) _rootView.findViewById(R.id.passwordET);
        retypePasswordET = (EditText) _rootView.findViewById(R.id.retypepasswordET);

        setDateBtn = (Button) _rootView.findViewById(R.id.setdateBtn);
        registerBtn = (Button) _rootView.findViewById(R.id.registerbtn);

        newsLetterChkbox = (CheckBox) _rootView.findViewById(R.id.newsletterChkbox);
        offersChkbox = (CheckBox) _rootView.findViewById(R.id.offersChkbox);

        //Get current date by calender
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        setDateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("Setting date....");
                // The dialog opens on today's date each time, read fresh in the default time zone.
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());

                // Create a new DatePickerDialog instance and show it
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                        R.style.AppTheme, myDateListener, cal.get(Calendar.YEAR), cal
                        .get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                // Back and outside taps do not close the dialog, so the user leaves only through
                // its own buttons.
                datePicker.setCancelable(false);
                datePicker.setTitle("Select the date");
                datePicker.show();
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firstNameTxt = firstNameET.getText().toString();
                lastNameTxt = lastNameET.getText().toString();
                emailTxt = emailET.getText().toString();
                passwordTxt = passwordET.getText().toString();
                retypePasswordTxt = retypePasswordET.getText().toString();

                // Both check boxes are mapped again on every tap, so an unchecked box is always
                // sent as "0" rather than keeping a value from a previous tap.
                if (newsLetterChkbox.isChecked()) {
                    newslettercheck = "1";
                }else{
                    newslettercheck = "0";
                }

                if (offersChkbox.isChecked()) {
                    offercheck = "1";
                }else{
                    offercheck = "0";
                }

                // Checks run in order: all five text fields non-empty, then the email pattern,
                // then the password match. The first failure shows its alert and stops. Fields are
                // compared with "" exactly, so a single space counts as filled. The birthday and
                // the check boxes are optional.
                if (!firstNameTxt.equals("") && !lastNameTxt.equals("") && !emailTxt.equals("") && !passwordTxt.equals("") && !retypePasswordTxt.equals("")) {

                    if (!isValidEmail(emailTxt)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("MyStudy Pro");
                        alert.setMessage("Please enter a valid email ID");
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    } else if (!passwordTxt.equals(retypePasswordTxt)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("MyStudy Pro");
                        alert.setMessage("Password do not match the re-typed password");
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    }else{

                        System.out.println("Registering......");
                        // The progress dialog opened here is closed at the start of
                        // onTaskComplete, whatever the reply.
                        Global.showProgressDialog(getActivity(), "Please wait...");
                        registerUser();

                    }

                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("MyStudy Pro");
                    alert.setMessage("Please fill all the compulsory fields");
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }

            }
        });
        return _rootView;
    }

    /**
     * Builds the body as {"registration_data": {...}} from the fields set by the register
     * listener, with id_lang fixed to "1" and a fixed company value. It then hands the action name
     * "registration", the JSON string and null image and video paths to WebServiceAccess.
     */
    public void registerUser(){

        String action = "registration";
        // This fragment is the listener, so the reply comes back through onTaskComplete.
        WebServiceAccess callws= new WebServiceAccess(getActivity(),this);
        JSONObject jsonObjSend = null;
        try {
            // Built field by field so that quotes or backslashes in the input are escaped
            JSONObject registrationData = new JSONObject();
            registrationData.put("id_lang", "1");
            registrationData.put("email", emailTxt);
            registrationData.put("firstname", firstNameTxt);
            registrationData.put("lastname", lastNameTxt);
            registrationData.put("password", passwordTxt);
            registrationData.put("birthday", dobTxt);
            registrationData.put("newsletter", newslettercheck);
            registrationData.put("optin", offercheck);
            registrationData.put("company", "Test Sdn. Bhd.");
            jsonObjSend = new JSONObject();
            jsonObjSend.put("registration_data", registrationData);
        } catch (JSONException e){
            e.printStackTrace();
        }

        String jsonStr = jsonObjSend.toString();

        String imagePath=null; String videoPath=null;

        callws.execute(action,jsonStr,imagePath,videoPath);
    }

    /**
     * Sets MainActivity's shared toolbar for this screen: the title, a visible back button, and
     * the other action buttons hidden.
     */
    private void setupToolbar(){
        MainActivity.title.setText("Create an Account");
        MainActivity.backBtn.setVisibility(View.VISIBLE);

        //Hide the hamburger icon
        MainActivity mainActivity = (MainActivity) getActivity();
        // Disabling the drawer indicator and then calling syncState makes the toggle redraw
        // without the hamburger icon.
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

    /** DatePicker onDateSet listener **/
    public DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int mYear, int mMonth,
                              int mDay) {

            // DatePicker months are zero-based, so adding one gives the calendar month; for
            // example, March arrives as 2 and is stored as 3.
            mMonth += 1;

            // Show selected date
            year = mYear;
            month = mMonth;
            day = mDay;

            // Joins year-month-day without zero padding, so month 3 and day 5 end in "-3-5".
            // dobTxt is read back from the button, so it always equals the text shown.
            setDateBtn.setText(year + "-" + month + "-" + day);
            dobTxt = setDateBtn.getText().toString();
            System.out.println("DOB is --> "+ dobTxt);
        }

    };

    /**
     * Returns false for null. Otherwise the whole text must match Android's EMAIL_ADDRESS pattern,
     * not just contain an address.
     */
    public static boolean isValidEmail(CharSequence target)
    {
        return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onTaskComplete(String url, JSONObject result){
        Global.dismissProgressDialog();
        // The listener receives a path relative to Global.DOMAIN_NAME. Prefixing it allows
        // comparison with the full Global.WS_registration, and any other URL is ignored.
        url = Global.DOMAIN_NAME + url;

        Log.i("OD", "url is *******->" + url);
        if(url.equals(Global.WS_registration)){
            // A null result is treated as no network reply and shows the connect-to-the-Internet
            // alert.
            if(result != null){
                try{
                    // Success only when "result" is the string "1". A missing key throws
                    // JSONException, which is caught below and shown as a centred toast.
                    if(result.getString("result").equals("1")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        builder.setMessage("Registration Successfull!");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DownloadCenterFragment fragment = new DownloadCenterFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties
                                // the whole back stack, so Back from the download center does not
                                // return to this form.
                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "DownloadCenterFragment");
                                fragmentTransaction.commit();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }else{
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("MyStudy Pro");
                        alert.setMessage("Error registering. Please try again");
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    }
                }catch(Exception e){
                    Log.d("exception-->",e.getMessage());
                    Toast efg = Toast.makeText(getActivity(), "Error registering. Please try again", Toast.LENGTH_LONG); efg.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL, 0, 0); efg.show();
                }
            }else{
                new AlertDialog.Builder(getActivity())
                        .setTitle("Message")
                        .setMessage("Please connect to the Internet")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }
}
