package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;

import app.welvilia.R;

public class LeftDropDownSelector extends DropDownSelector {

	public LeftDropDownSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initLayout() {
		// Set before the superclass lays out so its items use the left-aligned item layout.
		itemLayoutRes = R.layout.view_message_left_dropdown_item;
		super.initLayout();
	}
}
