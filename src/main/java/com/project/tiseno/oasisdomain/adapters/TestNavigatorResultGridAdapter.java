/*
 * Binds finished-test results into a RecyclerView grid. Each tile shows its question number and,
 * when the item was attempted, a correct or incorrect icon on the attempted background. Tapping a
 * tile replaces R.id.fragmentContainer in the hosting MainActivity with an
 * ObjectiveQuestionFragment flagged isTestOver. That fragment gets the one-based question number
 * and the elapsed time fixed at construction.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.fragments.ObjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.items.TestNavigatorResultGridItem;

import java.util.ArrayList;

public class TestNavigatorResultGridAdapter extends RecyclerView.Adapter<TestNavigatorResultGridAdapter.ViewHolder> {

    ArrayList<TestNavigatorResultGridItem> mItems;
    /**
     * Must be a MainActivity instance, since each tap casts it to that type.
     */
    Context mcontext;
    int zoomPosition;
    /**
     * Stored once and copied unchanged into every fragment opened from the grid.
     */
    int elapsedMin, elpasedSec;

    public TestNavigatorResultGridAdapter(Context applicationContext, ArrayList<TestNavigatorResultGridItem> questionAnswerTestGridItems, int elpasedmin, int elapsedsec, int zoomPosition) {
        mItems = questionAnswerTestGridItems;
        mcontext = applicationContext;
        this.zoomPosition = zoomPosition;
        this.elapsedMin = elpasedmin;
        this.elpasedSec = elapsedsec;
    }

    @Override
    public TestNavigatorResultGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // This is the same layout as the question grid's; here the right-or-wrong image stays
        // visible and is toggled per tile.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.testnavigatorresult_grid_item, viewGroup, false);
        return new TestNavigatorResultGridAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TestNavigatorResultGridAdapter.ViewHolder viewHolder, final int i) {

        viewHolder.questionNumber.setText(mItems.get(i).getQuestionNumber());

        // An icon and the attempted background are set only when the question was attempted and
        // marked exactly "right" or "wrong". Any other combination hides the icon and restores the
        // plain background, as a reused tile may show another question's. A null rightOrWrong or
        // didAttempt throws.
        if (mItems.get(i).getRightOrWrong().equals("right") && mItems.get(i).getDidAttempt().equals("yes")) // RIGHT
        {
            viewHolder.rightOrWrong.setVisibility(View.VISIBLE);
            viewHolder.rightOrWrong.setBackgroundResource(R.drawable.icon_correct_answer);
            viewHolder.topMostLayout.setBackgroundResource(R.drawable.roundbackground_attemptedquestion);
        }
        else if (mItems.get(i).getRightOrWrong().equals("wrong") && mItems.get(i).getDidAttempt().equals("yes")) // WRONG
        {
            viewHolder.rightOrWrong.setVisibility(View.VISIBLE);
            viewHolder.rightOrWrong.setBackgroundResource(R.drawable.icon_incorrect_answer);
            viewHolder.topMostLayout.setBackgroundResource(R.drawable.roundbackground_attemptedquestion);
        }
        else
        {
            viewHolder.rightOrWrong.setVisibility(View.GONE);
            viewHolder.topMostLayout.setBackgroundResource(R.drawable.roundbackground);
        }


        // The handler captures the bound position i, and currentQuestion is i+1, so the tile at
        // position 0 opens question 1.
        viewHolder.topMostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("TOP MOST LAYOUT CLICKED!");
                MainActivity main = (MainActivity) mcontext;

                //Currently only ObjectiveQuestionFragment is shown, regardless of the result
                ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();
                FragmentManager fm = main.getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The tag differs from "ObjectiveQuestionFragment", which is the tag the question
                // grid's quiz mode searches for before removing, so that lookup does not find a
                // screen opened here.
                fragmentTransaction.replace(R.id.fragmentContainer, fragment, "QuestionAnswerTestFragment");
                fragmentTransaction.commit();
                // These fields are set after commit, which only schedules the transaction, so they
                // are in place before the fragment is attached.
                fragment.currentQuestion = i+1;
                fragment.isTestOver = true;
                fragment.elapsedMin = elapsedMin;
                fragment.elapsedSec = elpasedSec;
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list yields an empty grid.
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView questionNumber;
        ImageView rightOrWrong;
        RelativeLayout topMostLayout;


        public ViewHolder(View itemView) {
            super(itemView);

            questionNumber = (TextView) itemView.findViewById(R.id.questionNumber);
            // Unlike the question grid's holder, this one leaves the image visible and lets
            // onBindViewHolder set or hide it for each tile.
            rightOrWrong = (ImageView) itemView.findViewById(R.id.rightorwrongimg);
            topMostLayout = (RelativeLayout) itemView.findViewById(R.id.top_most_layout);
        }

    }
}
