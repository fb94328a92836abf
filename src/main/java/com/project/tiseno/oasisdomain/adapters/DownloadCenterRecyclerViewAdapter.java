/*
 * Binds a list of DownloadCenterItem rows into a RecyclerView. Each row shows a title, subject,
 * expiry date, file size, a cover image loaded by Picasso, and one action button whose label,
 * colour and icon follow the item's status. A tap on the action text or on its icon runs the same
 * status switch. Download and update either call the owning DownloadCenterFragment directly or
 * first ask for confirmation when the device is on a non-WiFi connection, while remove always asks
 * first. Rows come from the static list data, which setFilter replaces with a filtered copy;
 * data_copy keeps the list given to the constructor so a removal can be mapped back to it.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.fragments.DownloadCenterFragment;
import com.project.tiseno.oasisdomain.functions.Connectivity;
import com.project.tiseno.oasisdomain.functions.FontUtil;
import com.project.tiseno.oasisdomain.items.DownloadCenterItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DownloadCenterRecyclerViewAdapter extends RecyclerView.Adapter<DownloadCenterRecyclerViewAdapter.DownloadItemViewHolder> {

    /**
     * Static, so every adapter instance shares it. The constructor points it at the same list
     * object as data, and setFilter never touches it, so after filtering it still holds the full
     * list.
     */
    public static ArrayList<DownloadCenterItem> data_copy;
    Context mcontext;
    DownloadCenterFragment fragment;
    /**
     * Static list the rows are bound from. getItemCount and every click handler index into it, and
     * setFilter swaps in a new list. Constructing another adapter overwrites it for all instances.
     */
    public static ArrayList<DownloadCenterItem> data;
    EditText searchBar;
    /**
     * Both static lists end up referring to the passed list object itself, so changes made to that
     * list show up through data and data_copy until setFilter replaces data.
     */
    public DownloadCenterRecyclerViewAdapter(Context context, ArrayList<DownloadCenterItem> data, DownloadCenterFragment fragment, EditText searchBar) {
        this.mcontext = context;
        this.data = data;
        this.fragment = fragment;
        this.data_copy = this.data;
    }
    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list rather than data_copy.
        return data.size();
    }

    @Override
    public DownloadItemViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i){
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.downloadcenter_list, viewGroup, false);
        final DownloadItemViewHolder dvh = new DownloadItemViewHolder(itemview);
        return dvh;
    }

    @Override
    public void onBindViewHolder(final DownloadItemViewHolder downloadItemViewHolder, final int i) {
        // Every field is read from data at position i. The status must be non-null, since equals
        // is called on it below.
        downloadItemViewHolder.text1.setText(data.get(i).getBookTitle());
        downloadItemViewHolder.text2.setText(data.get(i).getBookSubject());
        downloadItemViewHolder.text3.setText(data.get(i).getBookExpiryDate());
        downloadItemViewHolder.text4.setText(data.get(i).getBookFileSize());

        // Status is matched exactly and case-sensitively against three strings. Any other value
        // sets nothing, so a recycled holder keeps the label, colour and icon from the row it
        // showed before.
        if(data.get(i).getStatus().equals("DOWNLOAD")){
            downloadItemViewHolder.download.setText("DOWNLOAD");
            downloadItemViewHolder.download.setTextColor(Color.parseColor("#0681f3"));
            downloadItemViewHolder.buttonImage.setImageResource(R.drawable.btn_download);
        }else if(data.get(i).getStatus().equals("UPDATE")){
            downloadItemViewHolder.download.setText("UPDATE");
            downloadItemViewHolder.download.setTextColor(Color.parseColor("#0681f3"));
            downloadItemViewHolder.buttonImage.setImageResource(R.drawable.btn_update);
        }else if(data.get(i).getStatus().equals("REMOVE")){
            downloadItemViewHolder.download.setText("REMOVE");
            downloadItemViewHolder.download.setTextColor(Color.parseColor("#fe0000"));
            downloadItemViewHolder.buttonImage.setImageResource(R.drawable.btn_remove);
        }

        // Loads the image asynchronously into the row's ImageView. Both callbacks are empty, so
        // success and failure are treated alike here.
        Picasso.with(downloadItemViewHolder.img.getContext()).load(data.get(i).getImgURL()).into(downloadItemViewHolder.img, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        // The icon and the text label below get identical listeners, so a tap on either runs the
        // same action. i is the position captured when the row was bound, and the item is looked
        // up in data at tap time.
        downloadItemViewHolder.buttonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DOnload center:","Button clkced!"+data.get(i).getBookTitle());
                if(data.get(i).getStatus().equals("DOWNLOAD")){
                    Toast.makeText(mcontext,"DOWNLOAD CLICKED!!",Toast.LENGTH_SHORT).show();

                    // The dialog opens only when a connection exists and it is not WiFi. On mobile
                    // data, for example, isConnected is true and isConnectedWifi is false, so the
                    // user is asked first. On WiFi, or with no connection at all, downloadWorkBook
                    // is called at once.
                    if(Connectivity.isConnected(mcontext) && (!Connectivity.isConnectedWifi(mcontext))){
                        showDownloadAlert(i);
                    }else{

                        // Passes the row position and the item's workbook fields to the fragment,
                        // which performs the download.
                        fragment.downloadWorkBook(i, data.get(i).getTriggering_date(), data.get(i).getWorkbook_code(), data.get(i).getOrder_date(),data.get(i).getWorkbook_id());
                    }

                }else if(data.get(i).getStatus().equals("UPDATE")){

                    Log.d("DOnload center:","update button clkced!"+data.get(i).getBookTitle());
                    Toast.makeText(mcontext,"UPDATE CLICKED!!",Toast.LENGTH_SHORT).show();

                    if(Connectivity.isConnected(mcontext) && (!Connectivity.isConnectedWifi(mcontext))){
                        showUpdateAlert(i);
                    }else{

                        // Update uses the same downloadWorkBook call as a fresh download; only the
                        // confirmation dialog differs.
                        fragment.downloadWorkBook(i, data.get(i).getTriggering_date(), data.get(i).getWorkbook_code(), data.get(i).getOrder_date(),data.get(i).getWorkbook_id());
                    }

                }else if(data.get(i).getStatus().equals("REMOVE")){

                    Log.d("DOnload center:","remove button clkced!"+data.get(i).getBookTitle());
                    Toast.makeText(mcontext,"REMOVE CLICKED!!",Toast.LENGTH_SHORT).show();
                    // Removal always goes through a confirmation dialog, whatever the connection
                    // state.
                    showRemoveAlert(i);

                }
            }
        });

// Same status switch as the icon listener above; a change to one must be made in both.
downloadItemViewHolder.download.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Log.d("DOnload center:","Button clkced!"+data.get(i).getBookTitle());
        if(data.get(i).getStatus().equals("DOWNLOAD")){
            Toast.makeText(mcontext,"DOWNLOAD CLICKED!!",Toast.LENGTH_SHORT).show();

            if(Connectivity.isConnected(mcontext) && (!Connectivity.isConnectedWifi(mcontext))){
                showDownloadAlert(i);
            }else{

                fragment.downloadWorkBook(i, data.get(i).getTriggering_date(), data.get(i).getWorkbook_code(), data.get(i).getOrder_date(),data.get(i).getWorkbook_id());
            }

        }else if(data.get(i).getStatus().equals("UPDATE")){

            Log.d("DOnload center:","update button clkced!"+data.get(i).getBookTitle());
            Toast.makeText(mcontext,"UPDATE CLICKED!!",Toast.LENGTH_SHORT).show();

            if(Connectivity.isConnected(mcontext) && (!Connectivity.isConnectedWifi(mcontext))){
                showUpdateAlert(i);
            }else{

                fragment.downloadWorkBook(i, data.get(i).getTriggering_date(), data.get(i).getWorkbook_code(), data.get(i).getOrder_date(),data.get(i).getWorkbook_id());
            }

        }else if(data.get(i).getStatus().equals("REMOVE")){

            Log.d("DOnload center:","remove button clkced!"+data.get(i).getBookTitle());
            Toast.makeText(mcontext,"REMOVE CLICKED!!",Toast.LENGTH_SHORT).show();
            showRemoveAlert(i);

        }
    }
});
    }



    /**
     * Builds a custom two-button dialog from custom_alert_dialog: button1 only dismisses, and
     * button2 confirms the removal.
     */
    public void showRemoveAlert(final int position){

        final Dialog dialog=new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView text = (TextView)dialog.findViewById(R.id.text);
        text.setText("Are you sure you want to remove this book?");
        final Button Button1 = (Button)dialog.findViewById(R.id.button1);
        Button1.setText("Cancel");
        Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        final Button Button2 = (Button)dialog.findViewById(R.id.button2);
        Button2.setText("Remove");
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mcontext,"Removing....",Toast.LENGTH_SHORT).show();
                // The item fields are read when Remove is tapped, not when the dialog was opened.
                // deleteFromItem removes from the full list (data_copy), so it gets the row's index
                // there, not its position in the filtered list shown.
                fragment.deleteFromItem(data_copy.indexOf(data.get(position)), data.get(position).getTriggering_date(), data.get(position).getWorkbook_code(), data.get(position).getOrder_date(),data.get(position).getWorkbook_id());
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Uses the same dialog layout as showRemoveAlert. Confirming starts downloadWorkBook for row
     * i, reading the item from data at confirm time, and then dismisses the dialog.
     */
    public void showUpdateAlert(final int i){

        final Dialog dialog=new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView text = (TextView)dialog.findViewById(R.id.text);
        text.setText("Are you sure you want to remove this book?");
        final Button Button1 = (Button)dialog.findViewById(R.id.button1);
        Button1.setText("Cancel");
        Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        final Button Button2 = (Button)dialog.findViewById(R.id.button2);
        Button2.setText("UPDATE");
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(mcontext,"PERFORMING OPERATION....",Toast.LENGTH_SHORT).show();
                fragment.downloadWorkBook(i, data.get(i).getTriggering_date(), data.get(i).getWorkbook_code(), data.get(i).getOrder_date(),data.get(i).getWorkbook_id());

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Reached only on a non-WiFi connection. Confirming dismisses the dialog first and then calls
     * downloadWorkBook for row i.
     */
    public void showDownloadAlert(final int i){

        final Dialog dialog=new Dialog(mcontext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView text = (TextView)dialog.findViewById(R.id.text);
        text.setText("You are not in WiFi mode. Do you want to download?");
        final Button Button1 = (Button)dialog.findViewById(R.id.button1);
        Button1.setText("Cancel");
        Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        final Button Button2 = (Button)dialog.findViewById(R.id.button2);
        Button2.setText("Download");
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(mcontext,"PERFORMING OPERATION....",Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                fragment.downloadWorkBook(i, data.get(i).getTriggering_date(), data.get(i).getWorkbook_code(), data.get(i).getOrder_date(),data.get(i).getWorkbook_id());

            }
        });

        dialog.show();

    }

    /**
     * Replaces data with a fresh copy of the given list and redraws every row. data_copy is left
     * alone, so it still holds the full list. An empty list shows no rows; a null list makes
     * addAll throw.
     */
    public void setFilter(ArrayList<DownloadCenterItem> countryModels) {
        data = new ArrayList<>();
        data.addAll(countryModels);
        notifyDataSetChanged();
    }





    /**
     * Non-static inner class, so it can read the adapter's mcontext. It sizes and styles the row's
     * views once, when the holder is created, not on each bind.
     */
    public class DownloadItemViewHolder extends RecyclerView.ViewHolder{
        TextView text1,text2,text3,text4,download;
        ImageView img,buttonImage;
        CardView cv;

        public DownloadItemViewHolder(View itemView){
            super(itemView);

            cv = (CardView)itemView.findViewById(R.id.cv);
            text1 = (TextView)itemView.findViewById(R.id.download_text1);
            text2 = (TextView)itemView.findViewById(R.id.download_text2);
            text3 = (TextView)itemView.findViewById(R.id.download_text3);
            text4 = (TextView)itemView.findViewById(R.id.download_text4);

            img = (ImageView)itemView.findViewById(R.id.downloaditem_img);
            download = (TextView)itemView.findViewById(R.id.download_downloadbtn);
            buttonImage = (ImageView) itemView.findViewById(R.id.buttonImage);

            // The isTablet boolean resource chooses the styling, so its value can differ by
            // resource qualifier.
            boolean tabletSize = mcontext.getResources().getBoolean(R.bool.isTablet);

            // Tablets get larger sp text sizes and a taller card and image. The Helvetica typeface
            // is applied only in the other branch.
            if(tabletSize){
                text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                text4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // LayoutParams heights are raw pixels, so 150 and 130 dp are converted to pixels
                // for the screen's density.
                cv.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, mcontext.getResources().getDisplayMetrics());
                img.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, mcontext.getResources().getDisplayMetrics());

            }else{
                text1.setTypeface(FontUtil.getTypeface(mcontext , FontUtil.FontType.HELVETICA_REGULAR_FONT));
                text2.setTypeface(FontUtil.getTypeface(mcontext , FontUtil.FontType.HELVETICA_REGULAR_FONT));
                text3.setTypeface(FontUtil.getTypeface(mcontext , FontUtil.FontType.HELVETICA_REGULAR_FONT));
                text4.setTypeface(FontUtil.getTypeface(mcontext , FontUtil.FontType.HELVETICA_REGULAR_FONT));
                download.setTypeface(FontUtil.getTypeface(mcontext , FontUtil.FontType.HELVETICA_REGULAR_FONT));

            }
        }


    }
}
