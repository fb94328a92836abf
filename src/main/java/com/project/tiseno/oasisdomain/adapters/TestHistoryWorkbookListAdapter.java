package com.project.tiseno.oasisdomain.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.project.tiseno.oasisdomain.R;

import java.util.ArrayList;

/**
 * One row per "Workbook : Chapter : Subchapter" string of a saved test.
 */
public class TestHistoryWorkbookListAdapter extends ArrayAdapter<String> {

    public TestHistoryWorkbookListAdapter(Context context, ArrayList<String> workbookList) {
        super(context, R.layout.test_history_workbook_list_item, R.id.testHistoryWorkbookTxt, workbookList);
    }
}
