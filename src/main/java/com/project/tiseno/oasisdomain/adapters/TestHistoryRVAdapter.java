/*
 * Shows saved test results as cards, each with an inline list of its workbooks that "See
 * more"/"See less" expands or collapses. Deleting asks for confirmation, removes the record
 * through DatabaseHelper and then calls the owning fragment's updatedata(). Tapping a card copies
 * that test's questions into MainActivity's static question list, sets mode to "testhistory" and
 * opens ObjectiveQuestionFragment as a finished test, with the elapsed minutes and seconds parsed
 * from the stored time label.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.TestHistoryFragment;
import com.project.tiseno.oasisdomain.items.TestHistoryItem;

import java.util.ArrayList;
import java.util.Arrays;

public class TestHistoryRVAdapter extends RecyclerView.Adapter<TestHistoryRVAdapter.MyViewHolder> {

    /**
     * Held by reference. Click handlers index it by the position captured when the row was bound.
     */
    private ArrayList<TestHistoryItem> mItem;
    Context mcontext;
    /**
     * Replaced on every bind, so this field only ever holds the adapter for the row bound most
     * recently.
     */
    TestHistoryWorkbookListAdapter adapter;
    /**
     * Called back after a delete so the owner can reload the history.
     */
    TestHistoryFragment fragment;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView percentage, answeredCorrectlyTxt,timeTaken,testDate, seeMore;
        public ArrayList<String> workbookListString=new ArrayList<String>();
        LinearLayout workbooklist,linearLayout;
        ImageView deleteItem;


        public MyViewHolder(View view) {
            super(view);
            percentage = (TextView) view.findViewById(R.id.percentage);
            answeredCorrectlyTxt = (TextView) view.findViewById(R.id.answeredcorrectlytxt);
            timeTaken = (TextView) view.findViewById(R.id.timespenttxt);
            testDate = (TextView) view.findViewById(R.id.testdatetxt);
            seeMore = (TextView) view.findViewById(R.id.seemoretxt);
            workbooklist = (LinearLayout) view.findViewById(R.id.workbooklist);
            deleteItem = (ImageView) view.findViewById(R.id.deleteimg);
            linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        }
    }


    public TestHistoryRVAdapter(Context context, ArrayList<TestHistoryItem> mlist, TestHistoryFragment fragment) {
        mItem = mlist;
        mcontext = context;
        this.fragment = fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.test_history_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.percentage.setText(mItem.get(position).getPercentage());
        holder.answeredCorrectlyTxt.setText(mItem.get(position).getTotalNoOfCorrectAnswers());
        holder.timeTaken.setText(mItem.get(position).getTimeTaken());
        holder.testDate.setText(mItem.get(position).getTestDate());

        // Every bind starts collapsed, with the label that expands. The toggle goes by the label
        // text, so only the exact text "See more" expands, and any other text collapses.
        holder.workbooklist.setVisibility(View.GONE);
        holder.seeMore.setText("See more");
        holder.seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(holder.seeMore.getText().toString().equals("See more"))
              {
                  holder.workbooklist.setVisibility(View.VISIBLE);
                  holder.seeMore.setText("See less");
              }
                else {
                  holder.workbooklist.setVisibility(View.GONE);
                  holder.seeMore.setText("See more");
              }
            }
        });

        // Deletion happens only from the dialog's "YES" button, and "NO" just dismisses it.
        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Deleting item...");

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mcontext);
                builder.setTitle("Confirm");
                builder.setMessage("Confirm delete test history?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper dbh=DatabaseHelper.getInstance(MainActivity.context);
                        // The ID comes from the position captured at bind time, so the list must
                        // not have shifted since this row was last bound.
                        dbh.removeTestHistory(mItem.get(position).getId());
                        fragment.updatedata();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();

             }
        });

        // Each workbook view comes from getView with no view to reuse, so every bind inflates
        // fresh child views.
        adapter = new TestHistoryWorkbookListAdapter(mcontext, mItem.get(position).getWorkbookList());
        int workbooklistcount=mItem.get(position).getWorkbookList().size();
        // Cleared before adding, so rebinding a recycled holder replaces the workbook rows instead
        // of appending duplicates.
        holder.workbooklist.removeAllViews();
        for(int i = 0; i < workbooklistcount; i++) {
            View item = adapter.getView(i, null, null);
            holder.workbooklist.addView(item);
        }

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Clicked history id:"+mItem.get(position).getId());

                // A new list replaces the static one on every tap, so the question screen sees
                // only this test's questions.
                MainActivity.objectiveQuestionList = new ArrayList<>();
                System.out.println("The size of quetionlist is -->> " + mItem.get(position).getQuestionList().size());
                MainActivity.objectiveQuestionList.addAll(mItem.get(position).getQuestionList());
                // Set before the fragment is created so it sees the history mode when it starts.
                MainActivity.mode = "testhistory";
                // This cast requires the adapter's context to be a MainActivity.
                MainActivity mainActivity = (MainActivity) mcontext;
                ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();
                FragmentManager fragmentManager = mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "ObjectiveQuestionFragment");
                fragmentTransaction.commit();
                // commit() only schedules the transaction, so these fields are set before the new
                // fragment's views are built.
                fragment.isTestOver = true;

                //Update time spent label
                String str = mItem.get(position).getTimeTaken().replaceAll("[^0-9]+", " ");
                // Every run of non-digits becomes one space. For example, a label like "5 min 30
                // sec" becomes "5 30 " and then splits into ["5", "30"]. At least two numbers are
                // needed, or the parses below fail.
                ArrayList<String> time = new ArrayList<String>();
                time.addAll(Arrays.asList(str.trim().split(" ")));

                // The first number is taken as minutes and the second as seconds. Any later
                // numbers are ignored.
                fragment.elapsedMin = Integer.parseInt(time.get(0));
                fragment.elapsedSec = Integer.parseInt(time.get(1));
            }
        });


    }

    @Override
    public int getItemCount() {
        return mItem.size();
    }


}
