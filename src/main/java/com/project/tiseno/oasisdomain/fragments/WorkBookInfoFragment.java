/*
 * Shows the details of one workbook. It copies an image and the expiry, title, author, subject and
 * description strings from public fields onto the inflated layout, then lists the workbook's
 * chapters and subchapters. Callers must fill those fields, workbookID included, before the view
 * is created, because onCreateView reads them once. addToList loads rows from the database helper
 * into mItem and wraps them in a WorkbookInfoListAdapter. onCreateView then asks the adapter for
 * each row view and appends it to a plain LinearLayout.
 */
package com.project.tiseno.oasisdomain.fragments;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.MainActivity;
import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.adapters.WorkbookInfoListAdapter;
import com.project.tiseno.oasisdomain.db.DatabaseHelper;

import java.util.ArrayList;

public class WorkBookInfoFragment extends Fragment {

    TextView workbookExpiryDuration;
    TextView workbookTitle;
    TextView workbookSubject;
    TextView workbookAuthor;
    TextView workBookDescription;
    public ImageView workBookImg;
    LinearLayout chapterList;

    /**
     * These are set by whoever creates this fragment. workbookID picks the chapters addToList
     * loads, and the other strings are shown as given, so a null one leaves its TextView empty.
     */
    public String workbookID, workbookExpiryTxt, workbookTitleTxt, workbookSubjectTxt, workbookDescriptionTxt,workbookAuthorTxt;
    public Drawable workBookImgData;


    WorkbookInfoListAdapter adapter;
    View _rootView;
    /**
     * Receives the chapter and subchapter rows from the database helper, and the adapter is built
     * over this same list.
     */
    ArrayList<Object> mItem = new ArrayList<>();

    public static WorkBookInfoFragment newInstance(String param1, String param2) {
        WorkBookInfoFragment fragment = new WorkBookInfoFragment();
        return fragment;
    }

    public WorkBookInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.currentFragment =  "WorkBookInfoFragment";
        System.out.println("Current Fragment : "+MainActivity.currentFragment  );


        MainActivity.helpBtn.setVisibility(View.GONE);
        _rootView = inflater.inflate(R.layout.fragment_work_book_info, container, false);

        workBookImg = (ImageView) _rootView.findViewById(R.id.workbookImg);
        workBookImg.setImageDrawable(workBookImgData);

        workbookExpiryDuration = (TextView) _rootView.findViewById(R.id.workbookExpiry);
        workbookTitle = (TextView) _rootView.findViewById(R.id.workbookTitle);
        workbookAuthor = (TextView) _rootView.findViewById(R.id.workbookAuthor);
        workbookSubject = (TextView) _rootView.findViewById(R.id.workbookSubject);
        workBookDescription = (TextView) _rootView.findViewById(R.id.workbookDescription);
        chapterList = (LinearLayout)_rootView.findViewById(R.id.listView);

        workbookExpiryDuration.setText(workbookExpiryTxt);
        workbookTitle.setText(workbookTitleTxt);
        workbookAuthor.setText(workbookAuthorTxt);
        workbookSubject.setText(workbookSubjectTxt);
        workBookDescription.setText(workbookDescriptionTxt);
        addToList();
        // adapter only exists once addToList has run, so that call has to stay above this line.
        int adapterCount = adapter.getCount();

        // add every adapter row straight into the layout
        for (int i = 0; i < adapterCount; i++) {
            // Each row is built fresh with no recycled view and no parent, so every row is its own
            // child view; an adapter count of 5 adds 5 children in adapter order.
            View item = adapter.getView(i, null, null);
            chapterList.addView(item);
        }

        return _rootView;
    }
    public void addToList(){
        // Fetches the rows for workbookID into mItem, then builds the adapter over them.
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        DatabaseHelper dbh = DatabaseHelper.getInstance(MainActivity.context);

        dbh.getWorkbook_Chapters_SubChapters(workbookID,mItem);
        adapter = new WorkbookInfoListAdapter(getActivity().getApplicationContext(), mItem);


    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Holds a subchapter name and its question category, both fixed when it is constructed.
     */
    public static class Subchapter {
        private String subChapterName;
        private String questionCategory;


        public Subchapter(String subChapterName, String questionCategory) {
            this.subChapterName = subChapterName;
            this.questionCategory = questionCategory;
        }

        public String getSubChapterName() {
            return subChapterName;
        }

        public String getquestionCategory() {
            return questionCategory;
        }
    }
}
