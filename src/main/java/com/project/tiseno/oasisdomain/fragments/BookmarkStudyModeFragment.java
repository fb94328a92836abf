package com.project.tiseno.oasisdomain.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.items.SelectChapterItem;
import com.project.tiseno.oasisdomain.items.SubChapterItem;

/**
 * The chapters and subchapters of the selected workbook with their bookmark counts: the chapter
 * list under the name "BookmarkStudyModeFragment", which ChapterItem and SelectChapterRVAdapter
 * read. Tapping a subchapter that has bookmarks lists them in BookmarkFragment.
 */
public class BookmarkStudyModeFragment extends SelectChapterFragment {

    public BookmarkStudyModeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the list is built: a stale "quiz" or "test" mode would keep only objective
        // subchapters.
        MainActivity.mode = "bookmark";
        View view = super.onCreateView(inflater, container, savedInstanceState);
        MainActivity.title.setText("Bookmarks");
        nextBtn.setVisibility(View.GONE);
        return view;
    }

    /**
     * Only subchapter rows with at least one bookmark open the list.
     */
    @Override
    void rowSelected(View view) {
        SelectChapterItem item = mItems.get(recyclerView.getChildLayoutPosition(view));

        if (item.getType().equals("3") && !item.getSubChapterItem().getNumberOfBookmarkQuestions().equals("0")) {
            SubChapterItem subChapterItem = item.getSubChapterItem();
            MainActivity.fromBookmarkStudyModeFragment = true;

            MainActivity mainActivity = (MainActivity) getActivity();
            BookmarkFragment fragment = new BookmarkFragment();
            FragmentManager fragmentManager = mainActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.replace(R.id.fragmentContainer, fragment, "BookmarkFragment");
            fragmentTransaction.commit();
            // commit only schedules the transaction, so these are in place before the view is
            // created.
            fragment.subchapterId = subChapterItem.getSubchapterID();
            fragment.subcapterType = subChapterItem.getSubchapterQuestionType();
        }
    }
}
