/*
 * Hosts a RecordingFolderListFragment in a fragment container. onCreate calls onViewsBound, which
 * creates a new fragment each time and swaps it in. Back clears an active selection in that
 * fragment first and finishes only when none is active.
 */
package com.welvilia.storage;

import android.os.Bundle;

import app.welvilia.R;

import com.welvilia.base.VFragmentActivity;

import app.welvilia.util.FragmentNavigator;

public class RecordingFolderListActivity extends VFragmentActivity {

	private int attachState = 0;
	CloudFolderListBaseFragment fragment;

	private void attachFragment() {

		RecordingFolderListFragment fragment = new RecordingFolderListFragment();
		this.fragment = fragment;
		FragmentNavigator.replaceFragment(this, fragment);
	}

	@Override
	protected void onViewsBound() {
		attachFragment();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored once the activity is already finishing.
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
		onViewsBound();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_fragment_container;
	}
}
