package com.welvilia.storage;

import android.view.View;

/**
 * Taps on a row of the recording lists, with the row's adapter position and the tapped view.
 */
public interface ItemClickListener {
    void onItemClick(int position, View view);

    boolean onItemLongClick(int position, View view);
}
