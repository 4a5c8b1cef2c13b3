package com.welvilia.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The labels of a LabelSpinner, each shown in the given item layout.
 */
public class LabelSpinnerAdapter extends ArrayAdapter<String> {

    public LabelSpinnerAdapter(Context context, int layoutRes, String[] values) {
        super(context, layoutRes, values);
    }
}
