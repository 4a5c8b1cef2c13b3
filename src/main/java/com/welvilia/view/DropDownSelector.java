package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Drop-down list whose items use itemLayoutRes; subclasses set it in initLayout before calling
 * the base.
 */
public class DropDownSelector extends AppCompatSpinner {
	protected int itemLayoutRes = android.R.layout.simple_spinner_item;

	public DropDownSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public void initLayout() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), itemLayoutRes);
		adapter.setDropDownViewResource(itemLayoutRes);
		setAdapter(adapter);
	}
}
