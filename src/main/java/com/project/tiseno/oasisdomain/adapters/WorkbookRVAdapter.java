/*
 * Shows a list of workbooks as RecyclerView rows, each with a title, an expiry date, a cover image
 * that Picasso loads and a selection overlay. Tapping a row toggles its overlay and posts a select
 * or deselect BookSelectEvent on the default EventBus, while WorkBookFragment.selectedBooksID
 * decides the overlay's state whenever a row binds. A long press opens WorkBookInfoFragment in the
 * main activity's container with that row's details. While the device is online, each bind
 * compares the book's expiry date with the day passed to the constructor. An unparseable date
 * leaves a description in errDesc, which is sent to the server through WebServiceAccess when the
 * last row binds, and the reply comes back in onTaskComplete.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.fragments.WorkBookFragment;
import com.project.tiseno.oasisdomain.fragments.WorkBookInfoFragment;
import com.project.tiseno.oasisdomain.functions.BookSelectEvent;
import com.project.tiseno.oasisdomain.functions.FontUtil;
import com.project.tiseno.oasisdomain.functions.Global;
import com.project.tiseno.oasisdomain.items.WorkbookListItem;
import com.project.tiseno.oasisdomain.webservice.AsyncTaskCompleteListener;
import com.project.tiseno.oasisdomain.webservice.WebServiceAccess;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the completion listener for its own error-report request. The context passed
 * in is cast to MainActivity in several places, so it must be one.
 */
public class WorkbookRVAdapter extends RecyclerView.Adapter<WorkbookRVAdapter.ViewHolder> implements AsyncTaskCompleteListener<JSONObject> {

    /**
     * Set to this just before each request, then handed to WebServiceAccess as the callback.
     */
    private AsyncTaskCompleteListener<JSONObject> listt;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by every call to display rather than kept per row: once any image finishes loading,
     * later starts no longer hide the image behind the spinner.
     */
    Boolean imageLoaded = false;
    /**
     * Holds at most one pending error description, and each date-parse failure overwrites the last
     * one. An empty string means there is nothing to report.
     */
    String errDesc = "";

    ArrayList<WorkbookListItem> data;
    Context mcontext;

    /**
     * The caller's idea of today. The month is read with the "MM" pattern, so 3 means March.
     */
    int currentDay, currentYear, currentMonth;

    public WorkbookRVAdapter(Context context, ArrayList<WorkbookListItem> data, int currentDay, int currentMonth, int currentYear) {
        this.data = data;
        this.mcontext = context;
        this.currentDay = currentDay;
        this.currentMonth = currentMonth;
        this.currentYear = currentYear;
    }

    @Override
    public WorkbookRVAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_workbook_list, viewGroup, false);
        // Sets up Universal Image Loader with the default configuration on the application
        // context, for use by display; it runs each time a holder is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(viewGroup.getContext().getApplicationContext()));
        return new WorkbookRVAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        viewHolder.textView1.setText(data.get(i).getWorkbook_name());
        viewHolder.textView2.setText(data.get(i).getSubject_name() + " | " + data.get(i).getLevel_name());
        // The subject and level text is filled in but the view is kept hidden.
        viewHolder.textView2.setVisibility(View.GONE);
        viewHolder.textView3.setText(data.get(i).getExpiry_date());
        // A recycled holder shows the selection of the book it now binds.
        viewHolder.rl.setVisibility(WorkBookFragment.selectedBooksID.contains(data.get(i).getWorkbookID()) ? View.VISIBLE : View.INVISIBLE);
        viewHolder.selectedBookImg.setVisibility(viewHolder.rl.getVisibility());

        // The spinner is shown on every bind and hidden only by Picasso's success callback, so it
        // stays up if the load fails.
        viewHolder.loadingImageList.setVisibility(View.VISIBLE);

        Picasso.with(viewHolder.imageView.getContext())
                .load(data.get(i).getImgUrl())
                .into(viewHolder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.loadingImageList.setVisibility(View.GONE);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        viewHolder.ll.setClickable(true);
        viewHolder.ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Before toggling, the overlay is sized to the outer layout, 60 px shorter. For
                // example, a 400 px tall row gets a 340 px overlay.
                ViewGroup.LayoutParams params = viewHolder.rl.getLayoutParams();
                params.height = viewHolder.topMostLayout.getHeight() - 60;
                params.width = viewHolder.topMostLayout.getWidth();
                viewHolder.rl.setLayoutParams(params);

                // The current state is read from the overlay's visibility, which onBindViewHolder
                // set from selectedBooksID. The posted event carries the id and name so that
                // subscribers can keep that list in step.
                if (viewHolder.rl.getVisibility() == View.INVISIBLE) {
                    viewHolder.selectedBookImg.setVisibility(View.VISIBLE);
                    viewHolder.rl.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new BookSelectEvent("SelectWorkbook", data.get(i).getWorkbookID(), data.get(i).getWorkbook_name()));
                    System.out.println("setting visible");
                } else if (viewHolder.rl.getVisibility() == View.VISIBLE) {
                    viewHolder.rl.setVisibility(View.INVISIBLE);
                    viewHolder.selectedBookImg.setVisibility(View.INVISIBLE);
                    EventBus.getDefault().post(new BookSelectEvent("DeSelectWorkbook", data.get(i).getWorkbookID(), data.get(i).getWorkbook_name()));
                }
            }

        });


        viewHolder.ll.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {


                // A static flag that tells WorkBookFragment code the info screen has been entered
                // from here.
                WorkBookFragment.selectWorkbookInfoMode = true;

                // Swaps the drawer indicator for the activity's static back button while the info
                // screen is open.
                MainActivity mainActivity = (MainActivity) mcontext; //left side menu toggle
                mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
                mainActivity.mDrawerToggle.syncState();
                MainActivity.backBtn.setVisibility(View.VISIBLE);
                WorkBookInfoFragment fragment = new WorkBookInfoFragment();

                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Replaces the current fragment under the tag "WorkBookInfoFragment".
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "WorkBookInfoFragment");
                fragmentTransaction.commit();

                // Fields are filled after commit. This works because commit only schedules the
                // transaction, so the fragment's views are built later and already see these
                // values.
                fragment.workbookID = data.get(i).getWorkbookID();
                fragment.workbookTitleTxt = data.get(i).getWorkbook_name();
                fragment.workbookAuthorTxt = data.get(i).getWorkbook_author();
                fragment.workbookSubjectTxt = data.get(i).getSubject_name();
                fragment.workbookDescriptionTxt = data.get(i).getWorkbook_desc();
                fragment.workbookExpiryTxt = data.get(i).getExpiry_date();

                try {
                    // Passes whatever drawable the row is showing at this moment, which may be
                    // null or an older image if Picasso has not finished loading.
                    fragment.workBookImgData = viewHolder.imageView.getDrawable();
                } catch (NullPointerException e) {

                    System.out.println("CAUGHT NUL!!!!");
                }


                return true;
            }
        });


        //CHECK IF DEVICE IS CONNECTED TO INTERNET
        if (isNetworkAvailable()) {

            //CHECK IF BOOK HAS EXPIRED
            if (isExpired(data.get(i).getExpiry_date())) {
                // An expired book can no longer be selected by tapping, but its long-press info
                // screen still works. The int setAlpha takes 0 to 255, so 170 is about two-thirds
                // opaque.
                viewHolder.ll.setOnClickListener(null);
                viewHolder.expired_book_img.setVisibility(View.VISIBLE);
                viewHolder.expired_book_img.setAlpha(170);
            } else {
                viewHolder.expired_book_img.setVisibility(View.GONE);
            }

        } else {
            // When offline, expiry is not checked: the badge is hidden and tapping stays enabled.
            viewHolder.expired_book_img.setVisibility(View.GONE);
        }


        // Reports once the last row binds, after every row has had its expiry checked. errDesc is
        // cleared after sending, so a later bind of the last row sends only a new failure.
        if (i + 1 == data.size()) {

            if (!errDesc.isEmpty()) {
                //SUBMIT ISSUES TO SERVER IF THERE ARE ANY...
                submitErrorReportToServer();
                errDesc = "";
            }
        }
    }

    /**
     * Returns true only when there is an active network and it reports being connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ((MainActivity) mcontext).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Parses the expiry as "dd MMM yyyy" (such as "05 Mar 2020") with month names in the default
     * locale, and today as "dd MM yyyy". With day 5, month 3 and year 2020 this gives "5 3 2020".
     * Both dates fall at midnight and the check is strictly after, so a book is still valid on its
     * expiry day and expired from the next day on.
     */
    private boolean isExpired(String expiry_date) {

        Date result = new Date();
        Date result2 = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MM yyyy");

        String current_date = currentDay + " " + currentMonth + " " + currentYear;

        try {
            result = sdf.parse(expiry_date);
            result2 = sdf2.parse(current_date);
        } catch (ParseException e) {
            // If either string fails to parse, the book is treated as not expired, and an error
            // line with the stored user id is recorded for the report.
            e.printStackTrace();

            SharedPreferences sp;
            sp = mcontext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String userID = sp.getString("userID", "");

            // Only the latest failure is kept, so when several rows fail in one pass, just the
            // last one reaches the server.
            errDesc = "";
            errDesc = "user_id : " + userID + " expiry_date : " + expiry_date + " current_date : " + current_date;

            return false;
        }

        return result2.after(result);
    }


    public void submitErrorReportToServer() {

        listt = this;

        String action = "submitErrorLog";

        // JSONObject.quote escapes errDesc and wraps it in quotes, so characters such as quotes or
        // backslashes in the date keep the JSON valid.
        String data = "{ \"submitErrorLog_data\": { \"err_log\":" + JSONObject.quote(errDesc) + " } }";

        WebServiceAccess callws = new WebServiceAccess((MainActivity) mcontext, listt);

        JSONObject jsonObjSend = null;
        try {
            jsonObjSend = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObjSend.toString();
        String imagePath = null;
        String videoPath = null;
        // Runs the request asynchronously with the action name, the JSON body and no image or
        // video path. The result arrives in onTaskComplete.
        callws.execute(action, jsonStr, imagePath, videoPath);
    }

    @Override
    public void onTaskComplete(String url, JSONObject result) {

        // The callback gets a relative url, so the domain is added before comparing it with the
        // full endpoint constant.
        String actionURL = Global.DOMAIN_NAME + url;

        // A null result, meaning the request produced no JSON, is ignored.
        if (result == null) {

        } else {

            if (actionURL.equals(Global.WS_submitErrorLog)) {

                System.out.println("result : " + result);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Loads url into img with Universal Image Loader and switches between the spinner and the
     * image on start, failure and completion. Cancellation leaves both views as they are.
     */
    public void display(final ImageView img, String url, final ProgressBar spinner) {
        imageLoader.displayImage(url, img, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (!imageLoaded) {
                    img.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                img.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                img.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                imageLoaded = true;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not change
     * what the adapter shows. It then rebinds every row.
     */
    public void setFilter(ArrayList<WorkbookListItem> countryModels) {
        data = new ArrayList<>();
        data.addAll(countryModels);
        notifyDataSetChanged();
    }

    /**
     * An inner, non-static class, so the constructor can read the adapter's mcontext for resources
     * and fonts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView1;
        TextView textView2;
        TextView textView3;
        ProgressBar loadingImageList;
        LinearLayout imageLayout;
        ImageView selectedBookImg;
        ImageView expired_book_img;
        FrameLayout rl;
        LinearLayout ll;
        RelativeLayout topMostLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.grid_image);
            textView1 = (TextView) itemView.findViewById(R.id.textview1);
            textView2 = (TextView) itemView.findViewById(R.id.textview2);
            textView3 = (TextView) itemView.findViewById(R.id.textview3);
            loadingImageList = (ProgressBar) itemView.findViewById(R.id.loadingImageProductList);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);

            selectedBookImg = (ImageView) itemView.findViewById(R.id.selectedbookimg);

            expired_book_img = (ImageView) itemView.findViewById(R.id.expired_book_image);

            // isTablet is a boolean resource that decides which layout adjustments apply.
            boolean tabletSize = mcontext.getResources().getBoolean(R.bool.isTablet);
            if (tabletSize) {
                System.out.println("this is a tablet!");
                // On tablets only the image area height changes, to 350 dp, and the layout's own
                // fonts are kept.
                imageLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, mcontext.getResources().getDisplayMetrics());
            } else {
                System.out.println("this is NOT tablet!");
                // On phones the three texts get Helvetica typefaces at 15, 10 and 10 sp.
                textView1.setTypeface(FontUtil.getTypeface(mcontext, FontUtil.FontType.HELVETICA_REGULAR_FONT));
                textView2.setTypeface(FontUtil.getTypeface(mcontext, FontUtil.FontType.HELVETICA_LIGHT_FONT));
                textView3.setTypeface(FontUtil.getTypeface(mcontext, FontUtil.FontType.HELVETICA_LIGHT_FONT));

                textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }

            rl = (FrameLayout) itemView.findViewById(R.id.transparentoverlay);
            // The overlay starts hidden, and each bind then sets it from the current selection.
            rl.setVisibility(View.INVISIBLE);

            ll = (LinearLayout) itemView.findViewById(R.id.top_layout);

            topMostLayout = (RelativeLayout) itemView.findViewById(R.id.top_most_layout);
        }
    }
}
