/*
 * Binds question tiles into a RecyclerView grid, numbering each tile and shading it when its
 * item's didAttempt is "yes". Tapping a tile opens a question screen in R.id.fragmentContainer of
 * the hosting MainActivity. The screen is picked by reading the static MainActivity.mode and
 * MainActivity.selectedSubChapterQuestionType at tap time. The fragment receives the tile's
 * one-based question number, and objective screens also get the elapsed minutes and seconds stored
 * at construction.
 */
package com.project.tiseno.oasisdomain.adapters;

import android.app.Fragment;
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
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.fragments.StructuredSubjectiveQuestion_noteFragment;
import com.project.tiseno.oasisdomain.fragments.SubjectiveQuestionFragment;
import com.project.tiseno.oasisdomain.items.TestNavigatorQuestionGridItem;

import java.util.ArrayList;

public class TestNavigatorQuestionGridAdapter extends RecyclerView.Adapter<TestNavigatorQuestionGridAdapter.ViewHolder> {

    /**
     * Stored without copying; its order maps tile positions to question numbers and its size is
     * the item count.
     */
    ArrayList<TestNavigatorQuestionGridItem> mItems;
    /**
     * Must be a MainActivity instance, because each tap casts it to reach the activity's fragment
     * manager; any other Context makes the cast throw.
     */
    Context mcontext;
    int zoomPosition;
    /**
     * Captured once at construction and passed unchanged to every objective screen opened from
     * this grid.
     */
    int elapsedMin, elpasedSec;

    public TestNavigatorQuestionGridAdapter(Context applicationContext, ArrayList<TestNavigatorQuestionGridItem> testNavigatorGridItems, int elpasedmin, int elapsedsec, int zoomPosition) {
        mItems = testNavigatorGridItems;
        mcontext = applicationContext;
        this.elapsedMin = elpasedmin;
        this.elpasedSec = elapsedsec;
        this.zoomPosition = zoomPosition;
    }

    @Override
    public TestNavigatorQuestionGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // This layout is shared with the result grid, whose right-or-wrong image the ViewHolder
        // below hides.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.testnavigatorresult_grid_item, viewGroup, false);
        return new TestNavigatorQuestionGridAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TestNavigatorQuestionGridAdapter.ViewHolder viewHolder, final int i) {

        viewHolder.questionNumber.setText(mItems.get(i).getQuestionNumber());

        // Only the exact string "yes" marks a tile attempted. Any other value restores the plain
        // background, which a recycled holder needs because it may still carry another tile's
        // shading. A null didAttempt throws.
        if(mItems.get(i).didAttempt.equals("yes"))
        {
            viewHolder.topMostLayout.setBackgroundResource(R.drawable.roundbackground_attemptedquestion);
        }else
            viewHolder.topMostLayout.setBackgroundResource(R.drawable.roundbackground);

        // The listener captures the position i from bind time, so a tap opens the question the
        // tile held when it was last bound.
        viewHolder.topMostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                System.out.println("TOP MOST LAYOUT CLICKED!");
                MainActivity main = (MainActivity) mcontext;

                // Mode and type are read when the tile is tapped, not when it is bound. Any mode
                // other than "study" takes the quiz branch.
                if(MainActivity.mode.equals("study"))
                {
                    // These are four separate checks on fixed strings; a type matching none of
                    // them makes the tap open nothing.
                    if(MainActivity.selectedSubChapterQuestionType.equals("objective"))

                    {
                        ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();
                        FragmentManager fm = main.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "ObjectiveQuestionFragment");
                        fragmentTransaction.commit();
                        // Fields are assigned after commit because commit only schedules the
                        // transaction, so the values are in place before the fragment is attached.
                        // Position 0 opens question 1.
                        fragment.currentQuestion = i+1;
                        fragment.elapsedMin = elapsedMin;
                        fragment.elapsedSec = elpasedSec;
                    }

                    if(MainActivity.selectedSubChapterQuestionType.equals("subjective"))
                    {
                        SubjectiveQuestionFragment fragment = new SubjectiveQuestionFragment();
                        FragmentManager fm = main.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "SubjectiveQuestionFragment");
                        fragmentTransaction.commit();
                        fragment.currentQuestion = i+1;
                    }

                    if(MainActivity.selectedSubChapterQuestionType.equals("subjective-structured"))
                    {
                        StructuredSubjectiveQuestionFragment fragment = new StructuredSubjectiveQuestionFragment();
                        FragmentManager fm = main.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "StructuredSubjectiveQuestionFragment");
                        fragmentTransaction.commit();
                        fragment.currentQuestion = i+1;
                    }

                    if(MainActivity.selectedSubChapterQuestionType.equals("note"))
                    {
                        StructuredSubjectiveQuestion_noteFragment fragment = new StructuredSubjectiveQuestion_noteFragment();
                        FragmentManager fm = main.getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.replace(R.id.fragmentContainer, fragment, "StructuredSubjectiveQuestion_noteFragment");
                        fragmentTransaction.commit();
                        fragment.currentQuestion = i+1;
                    }

                }else{

                    //FOR QUIZ MODE:

                    //REMOVE THE FRAGMENT FIRST IF ITS ALREADY IN SCREEN; THEN ADD NEW FRAGMENT
                    Fragment prev_fragment = main.getFragmentManager().findFragmentByTag("ObjectiveQuestionFragment");
                    if (prev_fragment != null) {
                        System.out.println("EVENT 2 : REMOVING ObjectiveQuestionFragment");
                        main.getFragmentManager().beginTransaction().remove(prev_fragment).commit();
                    }
                    // Each removal is its own transaction, committed ahead of the replace below;
                    // transactions run in commit order, so the old question and navigator screens
                    // are gone first.
                    Fragment prev_fragment_2 = main.getFragmentManager().findFragmentByTag("TestNavigatorQuestionFragment");
                    if (prev_fragment_2 != null) {
                        System.out.println("EVENT 5 : REMOVING TestNavigatorQuestionFragment");
                        main.getFragmentManager().beginTransaction().remove(prev_fragment_2).commit();
                    }

                    // Quiz mode always opens the objective screen, whatever the question type. It
                    // uses the same tag the removal above searches for, so the next tap can find
                    // it.
                    ObjectiveQuestionFragment fragment = new ObjectiveQuestionFragment();
                    FragmentManager fm = main.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "ObjectiveQuestionFragment");
                    fragmentTransaction.commit();
                    fragment.currentQuestion = i+1;
                    fragment.elapsedMin = elapsedMin;
                    fragment.elapsedSec = elpasedSec;
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView questionNumber;
        ImageView iv ;
        RelativeLayout topMostLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            questionNumber = (TextView) itemView.findViewById(R.id.questionNumber);
            iv = (ImageView) itemView.findViewById(R.id.rightorwrongimg);
            topMostLayout = (RelativeLayout) itemView.findViewById(R.id.top_most_layout);

            // Hidden for every tile because this grid shows attempt state only, not results.
            iv.setVisibility(View.GONE);
        }

    }
}
