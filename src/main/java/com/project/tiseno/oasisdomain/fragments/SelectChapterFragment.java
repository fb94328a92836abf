package com.project.tiseno.oasisdomain.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.SelectChapterRVAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;
import com.project.tiseno.oasisdomain.items.ChapterItem;
import com.project.tiseno.oasisdomain.items.ObjectiveQuestionItem;
import com.project.tiseno.oasisdomain.items.SelectChapterItem;
import com.project.tiseno.oasisdomain.items.SubChapterItem;
import com.project.tiseno.oasisdomain.items.WorkbookItem;

import java.util.ArrayList;

/**
 * Lists the chapters and subchapters of the workbooks in MainActivity.workbooklist. Study mode
 * picks one subchapter; quiz and test pick any number of objective subchapters, a chapter row
 * toggling all of its own. Next opens the screen that follows for the mode.
 */
public class SelectChapterFragment extends Fragment {

    View _rootView;
    RecyclerView recyclerView;
    SelectChapterRVAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<SelectChapterItem> mItems = new ArrayList<SelectChapterItem>();
    Button nextBtn;

    public SelectChapterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the list is built, since ChapterItem reads it to pick its subchapter query:
        // "SelectChapterFragment", or "BookmarkStudyModeFragment" for the bookmark counts.
        MainActivity.currentFragment = getClass().getSimpleName();
        System.out.println("Current Fragment : " + MainActivity.currentFragment);

        _rootView = inflater.inflate(R.layout.fragment_select_chapter, container, false);

        setupToolbar();

        mItems = getChapterList(DatabaseHelper.getInstance(getActivity()));

        recyclerView = (RecyclerView) _rootView.findViewById(R.id.recycler_view);
        mAdapter = new SelectChapterRVAdapter(getActivity(), mItems);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // The adapter has no click handling, so each row gets its listener when it is attached.
        // notifyDataSetChanged re-attaches the rows, so the radios are set here as well.
        final View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowSelected(v);
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClickListener);
                updateRadio(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        nextBtn = (Button) _rootView.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSelected();
            }
        });

        return _rootView;
    }

    /**
     * Builds the flat list for SelectChapterRVAdapter: each workbook row, then each of its
     * chapters followed by that chapter's subchapters. ChapterItem loads the subchapters by
     * MainActivity.mode and currentFragment, so both must be set first.
     */
    private static ArrayList<SelectChapterItem> getChapterList(DatabaseHelper dbh) {
        ArrayList<SelectChapterItem> list = new ArrayList<SelectChapterItem>();
        String isFirstChapter = "YES";

        for (String workbookID : MainActivity.workbooklist) {
            WorkbookItem workbookItem = new WorkbookItem(workbookID, dbh.getWorkbookNameByID(workbookID));
            list.add(new SelectChapterItem(workbookItem));

            int chapterNumber = 1;
            for (ChapterItem chapterItem : workbookItem.getChapterlist()) {
                list.add(new SelectChapterItem(String.valueOf(chapterNumber), chapterItem, isFirstChapter));
                isFirstChapter = "NO";
                chapterNumber++;

                for (SubChapterItem subChapterItem : chapterItem.getSubchapterlist()) {
                    list.add(new SelectChapterItem(subChapterItem, ""));
                }
            }
        }
        return list;
    }

    private void setupToolbar() {

        MainActivity mainActivity = (MainActivity) getActivity();

        MainActivity.title.setText("Select Chapter");
        mainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
        mainActivity.mDrawerToggle.syncState();

        MainActivity.toolbar.setVisibility(View.VISIBLE);
        MainActivity.toolbar2.setVisibility(View.GONE);
        MainActivity.searchMode = false;

        MainActivity.backBtn.setVisibility(View.VISIBLE);
        MainActivity.sortBtn.setVisibility(View.GONE);
        MainActivity.searchBtn.setVisibility(View.GONE);
        MainActivity.feedbackBtn.setVisibility(View.GONE);
        MainActivity.bookmarkBtn.setVisibility(View.GONE);
        MainActivity.zoomBtn.setVisibility(View.GONE);
        MainActivity.helpBtn.setVisibility(View.GONE);
    }

    /**
     * Study mode keeps only the tapped subchapter. Quiz and test toggle the tapped subchapter, or
     * every subchapter of the tapped chapter, and add up the question counts.
     */
    void rowSelected(View view) {
        SelectChapterItem item = mItems.get(recyclerView.getChildLayoutPosition(view));

        if (MainActivity.mode.equals("study")) {
            if (item.getType().equals("3")) {
                SubChapterItem subChapterItem = item.getSubChapterItem();
                MainActivity.SelectedSubChapterIDList = new ArrayList<>();
                MainActivity.SelectedSubChapterIDList.add(subChapterItem.getSubchapterID());
                MainActivity.selectedSubChapterQuestionType = subChapterItem.getSubchapterQuestionType();
                MainActivity.totalNumberOfQuestionsSelected = Integer.parseInt(subChapterItem.getNumberOfQuestions());
            }
        } else {
            if (item.getType().equals("2")) {
                // All on if any is off, else all off.
                boolean chapterSelected = isChapterSelected(item.getChapteritem());
                for (SubChapterItem subChapterItem : item.getChapteritem().getSubchapterlist()) {
                    if (chapterSelected) {
                        MainActivity.SelectedSubChapterIDList.remove(subChapterItem.getSubchapterID());
                    } else if (!MainActivity.SelectedSubChapterIDList.contains(subChapterItem.getSubchapterID())) {
                        MainActivity.SelectedSubChapterIDList.add(subChapterItem.getSubchapterID());
                    }
                }
            }
            if (item.getType().equals("3")) {
                String subchapterID = item.getSubChapterItem().getSubchapterID();
                if (MainActivity.SelectedSubChapterIDList.contains(subchapterID)) {
                    MainActivity.SelectedSubChapterIDList.remove(subchapterID);
                } else {
                    MainActivity.SelectedSubChapterIDList.add(subchapterID);
                }
            }

            int total = 0;
            for (SelectChapterItem row : mItems) {
                if (row.getType().equals("3") && MainActivity.SelectedSubChapterIDList.contains(row.getSubChapterItem().getSubchapterID())) {
                    total += Integer.parseInt(row.getSubChapterItem().getNumberOfQuestions());
                }
            }
            MainActivity.totalNumberOfQuestionsSelected = total;
            MainActivity.selectedSubChapterQuestionType = "objective";
        }

        mAdapter.notifyDataSetChanged();
    }

    private boolean isChapterSelected(ChapterItem chapterItem) {
        for (SubChapterItem subChapterItem : chapterItem.getSubchapterlist()) {
            if (!MainActivity.SelectedSubChapterIDList.contains(subChapterItem.getSubchapterID())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ticks a subchapter radio when its id is selected, and a chapter radio when all of its
     * subchapters are.
     */
    private void updateRadio(View view) {
        SelectChapterItem item = mItems.get(recyclerView.getChildLayoutPosition(view));

        if (item.getType().equals("2")) {
            RadioButton chapterRadio = (RadioButton) view.findViewById(R.id.radioChapter);
            chapterRadio.setChecked(item.getChapteritem().getSubchapterlist().size() != 0 && isChapterSelected(item.getChapteritem()));
        }
        if (item.getType().equals("3")) {
            RadioButton subchapterRadio = (RadioButton) view.findViewById(R.id.radioSubChapter);
            subchapterRadio.setChecked(MainActivity.SelectedSubChapterIDList.contains(item.getSubChapterItem().getSubchapterID()));
        }
    }

    /**
     * Study goes to the hide/show answer choice, random order to the question count choice, and
     * normal order straight to the questions. Nothing happens without a selection that has
     * questions, since getSelectedQuestionList divides by the selection size.
     */
    private void nextSelected() {
        if (MainActivity.SelectedSubChapterIDList.size() == 0) {
            showMessageDialog("Please select a subchapter.");
            return;
        }
        if (MainActivity.totalNumberOfQuestionsSelected == 0) {
            showMessageDialog("There are no questions in this selection.");
            return;
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        Fragment fragment;
        String tag;

        if (MainActivity.mode.equals("study")) {
            fragment = new StudyHideShowAnswerFragment();
            tag = "StudyHideShowAnswerFragment";
        } else if (MainActivity.normalOrRandom.equals("random")) {
            fragment = new RandomQuestionChoiceFragment();
            tag = "RandomQuestionChoiceFragment";
        } else {
            DatabaseHelper dbh = DatabaseHelper.getInstance(getActivity());
            ArrayList<ObjectiveQuestionItem> questionList = (ArrayList) dbh.getSelectedQuestionList();
            MainActivity.objectiveQuestionList = new ArrayList<ObjectiveQuestionItem>();
            MainActivity.objectiveQuestionList.addAll(questionList);

            fragment = new ObjectiveQuestionFragment();
            tag = "QuestionAnswerTestFragment";
        }

        FragmentManager fragmentManager = mainActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment, tag);
        fragmentTransaction.commit();
    }

    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("MyStudy Pro");
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
