/*
 * Fills a RecyclerView with bookmarked questions and routes taps on them. Each row shows a
 * numbered workbook title, the chapter name and a subject | level : date line. The delete icon
 * opens a YES/NO dialog, and YES removes the bookmark through DatabaseHelper and then calls the
 * owning BookmarkFragment's updatedata. Tapping a row sets MainActivity.mode to "bookmark", loads
 * that one question by id and type into a new static list on MainActivity, and swaps the matching
 * question fragment into R.id.fragmentContainer. The adapter shares state with MainActivity
 * through these static fields, and the context it is given must be a MainActivity.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.BookmarkFragment;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestion_noteFragment;
import com.project.tiseno.oasisdomain.fragments.SubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.functions.FontUtil;
import com.project.tiseno.oasisdomain.items.BookmarkItem;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.StructuredSubjectiveQuestionItem_note;
import com.project.tiseno.oasisdomain.items.SubjectiveQuestionItem;

import java.util.ArrayList;

public class BookmarkRVAdapter extends RecyclerView.Adapter<BookmarkRVAdapter.MyViewHolder> {

    /**
     * Rows in display order; the item at position i is shown as number i+1.
     */
    private ArrayList<BookmarkItem> mItem;

    /**
     * An inner (non-static) class, so its constructor can read the adapter's mcontext; the adapter
     * constructor sets that field before RecyclerView asks for any holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView text1, text2, text3;
        LinearLayout topMostLayout;
        ImageView deleteBtn;

        public MyViewHolder (View view){
            super(view);
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            text3 = (TextView) view.findViewById(R.id.text3);

            // Tablets get a fixed 15sp text size and keep the default typeface; other devices get
            // the Helvetica regular typeface and keep the size from the layout.
            boolean tabletSize = mcontext.getResources().getBoolean(R.bool.isTablet);
            if (tabletSize) {
                text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                text3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            }else{
                text1.setTypeface(FontUtil.getTypeface(mcontext,FontUtil.FontType.HELVETICA_REGULAR_FONT));
                text2.setTypeface(FontUtil.getTypeface(mcontext,FontUtil.FontType.HELVETICA_REGULAR_FONT));
                text3.setTypeface(FontUtil.getTypeface(mcontext,FontUtil.FontType.HELVETICA_REGULAR_FONT));
            }

            topMostLayout = (LinearLayout) view.findViewById(R.id.top_most_layout);
            deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);


        }

    }
    /**
     * fragment gets the updatedata call after a delete; mcontext is used to build dialogs and is
     * cast to MainActivity for fragment transactions.
     */
    BookmarkFragment fragment;
    Context mcontext;
    /**
     * Set on each bind and read later by the click listeners, so it holds the instance from the
     * latest bind.
     */
    private DatabaseHelper dbh;

    public BookmarkRVAdapter (Context context, ArrayList<BookmarkItem> mlist, BookmarkFragment fragment){
        this.mItem =mlist;
        this.mcontext = context;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Fetched through DatabaseHelper.getInstance with MainActivity.context rather than with
        // mcontext.
        dbh= DatabaseHelper.getInstance(MainActivity.context);
        // A 1-based number used for display and for the opened fragment: position 0 shows as (1)
        // and position 2 as (3).
        final int pos1 = position + 1;
        String title = mItem.get(position).getWorkbook_name();
        // Html.fromHtml renders the bold prefix, so a workbook named Algebra at position 2 shows a
        // bold (3) followed by Algebra; any HTML in the name is rendered too.
        title = "<b>("+pos1+")</b> "+title;
        holder.text1.setText(Html.fromHtml(title));
        holder.text2.setText(mItem.get(position).getChapterName());
        // Joined as subject | level : date, with each part taken as stored in the item.
        String s = mItem.get(position).getWorkbook_subject()+" | "+mItem.get(position).getWorkbook_level()+" : "+mItem.get(position).getDate();
        holder.text3.setText(s);


        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(" DELETE BUTTON PRESSED! ");

                // The dialog is built with mcontext, which has to be an activity context for the
                // dialog to show.
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setTitle("Confirm");
                builder.setMessage("Confirm delete bookmark?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the bookmark's own id (getId), not by its question id; mItem
                        // is not changed here, and fragment.updatedata() is called next.
                        dbh.removeBookMark(mItem.get(position).getId());
                        fragment.updatedata();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        holder.topMostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(" BOOKMARK PRESSED! ");
                // Set even when the type matches none of the four branches below.
                MainActivity.mode = "bookmark";

                // The four checks are separate ifs on exact strings, so a type other than
                // objective, subjective, subjective-structured or note opens nothing. Each branch
                // replaces its static list on MainActivity with a new one that holds only this
                // question.
                if(mItem.get(position).getQuestion_type().equals("objective")){
                    MainActivity.objectiveQuestionList = new ArrayList<ObjectiveQuestionItem>();
                    // The cast relies on getQuestion returning the item class that matches the
                    // type string passed in.
                    ObjectiveQuestionItem item = (ObjectiveQuestionItem) dbh.getQuestion(mItem.get(position).getQuestion_id(), "objective");
                    MainActivity.objectiveQuestionList.add(item);
                    // This throws ClassCastException if mcontext is not a MainActivity.
                    MainActivity mainActivity = (MainActivity) mcontext;
                    ObjectiveQuestionFragment ofragment = new ObjectiveQuestionFragment();
                    FragmentManager manager = mainActivity.getFragmentManager();
                    FragmentTransaction fTransaction = manager.beginTransaction();
                    fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fTransaction.replace(R.id.fragmentContainer, ofragment, "ObjectiveQuestionFragment");
                    // commit() schedules the swap on the main thread instead of running it at
                    // once, so the fields set just after it are in place before the new fragment
                    // starts.
                    fTransaction.commit();
                    ofragment.bookmarkQuestionNumber = pos1;
                    // Only the objective fragment has isTestOver set here.
                    ofragment.isTestOver = false;

                }
                if(mItem.get(position).getQuestion_type().equals("subjective")){
                    MainActivity.subjectiveQuestionList = new ArrayList<SubjectiveQuestionItem>();
                    SubjectiveQuestionItem item = (SubjectiveQuestionItem) dbh.getQuestion(mItem.get(position).getQuestion_id(), "subjective");
                    MainActivity.subjectiveQuestionList.add(item);
                    MainActivity mainActivity = (MainActivity) mcontext;
                    SubjectiveQuestionFragment ofragment = new SubjectiveQuestionFragment();
                    FragmentManager manager = mainActivity.getFragmentManager();
                    FragmentTransaction fTransaction = manager.beginTransaction();
                    fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fTransaction.replace(R.id.fragmentContainer, ofragment, "SubjectiveQuestionFragment");
                    fTransaction.commit();
                    ofragment.bookmarkQuestionNumber = pos1;

                }
                // Same steps as the objective branch, using structuredQuestionList and
                // StructuredSubjectiveQuestionFragment.
                if(mItem.get(position).getQuestion_type().equals("subjective-structured")){
                    MainActivity.structuredQuestionList = new ArrayList<StructuredSubjectiveQuestionItem>();
                    StructuredSubjectiveQuestionItem item = (StructuredSubjectiveQuestionItem) dbh.getQuestion(mItem.get(position).getQuestion_id(), "subjective-structured");
                    System.out.println("question si");
                    MainActivity.structuredQuestionList.add(item);
                    MainActivity mainActivity = (MainActivity) mcontext;
                    StructuredSubjectiveQuestionFragment ofragment = new StructuredSubjectiveQuestionFragment();
                    FragmentManager manager = mainActivity.getFragmentManager();
                    FragmentTransaction fTransaction = manager.beginTransaction();
                    fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fTransaction.replace(R.id.fragmentContainer, ofragment, "StructuredSubjectiveQuestionFragment");
                    fTransaction.commit();
                    ofragment.bookmarkQuestionNumber = pos1;

                }

                // Note bookmarks follow the same path, storing into noteList and opening the note
                // fragment.
                if(mItem.get(position).getQuestion_type().equals("note")){
                    MainActivity.noteList = new ArrayList<StructuredSubjectiveQuestionItem_note>();
                    StructuredSubjectiveQuestionItem_note item = (StructuredSubjectiveQuestionItem_note) dbh.getQuestion(mItem.get(position).getQuestion_id(), "note");
                    System.out.println("question si");
                    MainActivity.noteList.add(item);
                    MainActivity mainActivity = (MainActivity) mcontext;
                    StructuredSubjectiveQuestion_noteFragment ofragment = new StructuredSubjectiveQuestion_noteFragment();
                    FragmentManager manager = mainActivity.getFragmentManager();
                    FragmentTransaction fTransaction = manager.beginTransaction();
                    fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fTransaction.replace(R.id.fragmentContainer, ofragment, "StructuredSubjectiveQuestion_noteFragment");
                    fTransaction.commit();
                    ofragment.bookmarkQuestionNumber = pos1;

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, so the rows follow whatever that list holds.
        return mItem.size();
    }
}
