package com.welvilia.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.welvilia.R;

import butterknife.BindView;

public class LabelSpinner extends FrameLayout {


	protected int itemLayoutRes;
	protected int dropDownLayoutRes;
	private boolean ignoringChanges;
	@BindView(R.id.spinner)
	Spinner _spinner;
	private ArrayAdapter<String> adapter;

	

	protected LabelSpinner() {
		super(null);
	}


	/**
	 * A null array leaves the current adapter unchanged.
	 */
	public void populate(String[] values, int layoutRes) {
		if (values == null)
			return;

		adapter = new LabelSpinnerAdapter(getContext(), layoutRes, values);
		adapter.setDropDownViewResource(dropDownLayoutRes);
		_spinner.setAdapter(adapter);
		// Suppression of selection changes lifts 300 ms after an adapter is set, letting the
		// spinner's initial selection event pass first.
		postDelayed(new Runnable() {
			public void run() {
				ignoringChanges = false;
			}
		}, 300);
	}

	public int getSelection() {
		return _spinner.getSelectedItemPosition();
	}

	public String getSelectionName() {
		// Returns null when nothing is selected.
		return (String) _spinner.getSelectedItem();
	}


	public void setListener(ItemSelectedListener listener) {
		_spinner.setOnItemSelectedListener(listener);
	}

	public static class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	public void setSelection(int selection) {
		_spinner.setSelection(selection);
	}

	public void setLabel(int resId) {

	}

	public void setLabel(String text) {

	}

	public void setSpinner(String[] values) {
		populate(values, itemLayoutRes);

	}

	/**
	 * The argument is a drawable resource id for the spinner background.
	 */
	public void setSpinnerBgRes(int backgroundRes) {
		_spinner.setBackgroundResource(backgroundRes);
	}
}
