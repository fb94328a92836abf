package com.project.tiseno.oasisdomain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.tiseno.oasisdomain.R;
import com.project.tiseno.oasisdomain.fragments.WorkBookInfoFragment;

import java.util.ArrayList;

/**
 * Rows of a workbook's contents: a String in the list is a chapter heading, a
 * WorkBookInfoFragment.Subchapter a subchapter with its question type. A new view is built on
 * every getView call.
 */
public class WorkbookInfoListAdapter extends BaseAdapter {

    private ArrayList<Object> mItem;
    private LayoutInflater inflater;

    public WorkbookInfoListAdapter(Context context, ArrayList<Object> items) {
        mItem = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mItem.get(position);

        if (item instanceof WorkBookInfoFragment.Subchapter) {
            WorkBookInfoFragment.Subchapter subchapter = (WorkBookInfoFragment.Subchapter) item;
            View view = inflater.inflate(R.layout.workbook_info_list_subchapter, parent, false);
            TextView name = (TextView) view.findViewById(R.id.workbookInfoSubchapterName);
            TextView type = (TextView) view.findViewById(R.id.workbookInfoSubchapterType);
            name.setText(subchapter.getSubChapterName());
            // Structured questions are shown as "subjective", as in the chapter selection list.
            if (subchapter.getquestionCategory().equalsIgnoreCase("subjective-structured")) {
                type.setText("subjective");
            } else {
                type.setText(subchapter.getquestionCategory());
            }
            return view;
        }

        View view = inflater.inflate(R.layout.workbook_info_list_chapter, parent, false);
        TextView name = (TextView) view.findViewById(R.id.workbookInfoChapterName);
        name.setText((String) item);
        return view;
    }
}
