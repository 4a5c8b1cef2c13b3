/*
 * Shows the recordings of one folder. The folder name comes from the launching intent, a
 * RecordingListFragment for that folder is placed in the container, and the action bar title shows
 * the name. When a CountEvent arrives on the EventBus, the count is added to the title. Back
 * clears an active selection in the list first and finishes the activity only when nothing is
 * selected.
 */
package com.welvilia.storage;

import android.os.Bundle;

import app.welvilia.R;

import com.welvilia.base.VFragmentActivity;

import app.model.EventBus;
import app.welvilia.util.FragmentNavigator;

public class RecordingFileListActivity extends VFragmentActivity {
	public static class CountEvent {
		public int count;
		public CountEvent(int count) {
			this.count = count;
		}
	}
	
	private String folderName;
	private int attachState = 0;

	RecordingListFragment fragment;

	/**
	 * For example, folderName "Garage" and count 3 give the title "Garage (3)".
	 */
	private EventBus.EventListener busListener = new EventBus.EventListener() {
		public void onEventMainThread(CountEvent event) {
			getSupportActionBar().setTitle(folderName + " (" + event.count + ")");
		}
	};

	private void attachFragment() {
		// attachState stays 0 throughout this class, so each call creates a new fragment for
		// folderName.
		if(attachState == 0) {
			fragment = RecordingListFragment.newInstance(folderName);
		}
		FragmentNavigator.replaceFragment(this, fragment);
	}

	@Override
	protected void onViewsBound() {
		attachFragment();
		
		getSupportActionBar().setTitle(folderName);
		EventBus.register(busListener);
	}

	@Override
	public void onBackPressed() {
		if(isFinishing()) {
			return;
		}

		CloudFileListBaseFragment listFragment = fragment;
		if(listFragment != null && listFragment.isInSelectionMode()) {
			listFragment.clearSelection();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		folderName = getIntent().getStringExtra("com.welvilia.EXTRA_RECORDING_FOLDER");
		getIntent().getBooleanExtra("com.welvilia.EXTRA_RECORDING_FROM_MAP", false);

		onViewsBound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onViewsBound, so title updates stop after destruction.
		EventBus.unregister(busListener);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_fragment_container;
	}
}
