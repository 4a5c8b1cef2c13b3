package com.welvilia.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a popup menu: one text per item, in the given row layout (a TextView).
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context, int rowLayoutRes) {
        super(context, rowLayoutRes);
    }

    public void setItems(String[] items) {
        clear();
        addAll(items);
    }
}
