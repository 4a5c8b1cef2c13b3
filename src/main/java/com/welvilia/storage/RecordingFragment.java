/*
 * Holds a segment control and adds one segment to it, showing a RecordingFolderListFragment with a
 * video label and icons. Selection state is read and cleared through whichever fragment the
 * control currently shows. Switching segments clears any selection left in the segment being left.
 * A bus listener, live between onCreate and onDestroy, returns the control to segment 0 on each
 * SegmentSelectEvent.
 */
package com.welvilia.storage;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.base.BaseFragment;
import com.welvilia.view.SegmentControlView;

import app.model.EventBus;
import app.model.SegmentSelectEvent;
import app.welvilia.util.FragmentNavigator;

public class RecordingFragment extends BaseFragment {
	public static class ShownEvent {

	}

	public void clearSelection() {
		CloudFileListBaseFragment listFragment = getCurrentListFragment();
		if(listFragment != null && listFragment.isInSelectionMode()) {
			listFragment.clearSelection();
		}
	}

	CloudFileListBaseFragment getCurrentListFragment() {
		Fragment fragment = _segmentControl.getCurrentFragment();
		if(fragment == null) {
			return null;
		}
		// Assumes every segment holds a CloudFileListBaseFragment. Any other fragment type throws
		// ClassCastException here.
		return (CloudFileListBaseFragment)fragment;
	}

	@BindView(R.id.segment_control)
	SegmentControlView _segmentControl;

	private CloudFileListBaseFragment listFragment;

	EventBus.EventListener busListener = new EventBus.EventListener() {
		public void onEventMainThread(HeaderView.SelectionStartedEvent event) {
		}

		public void onEventMainThread(SegmentSelectEvent event) {
			_segmentControl.selectSegment(0);
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		// When the host is finishing, views are bound but setupSegments is skipped, so no segment
		// or selection listener is added.
		if(getActivity().isFinishing()) {
			return;
		}

		setupSegments();
	}

	public boolean isSelecting() {
		CloudFileListBaseFragment listFragment = getCurrentListFragment();
		return listFragment != null && listFragment.isInSelectionMode();
	}

	void setupSegments() {
		listFragment = new RecordingFolderListFragment();
		// The same fragment is pushed through FragmentNavigator and registered with the control as
		// its segment's content.
		FragmentNavigator.pushFragment(getActivity(), listFragment);
		_segmentControl.addSegment(
			getResources().getString(R.string.video),
			R.drawable.ic_segment_video,
			R.drawable.ic_segment_video_selected,
			listFragment
		);

		_segmentControl.setSelectionChangeListener(new SegmentControlView.SelectionChangeListener() {
			@Override
			public void onSelectionChanged(int oldIndex, int newIndex) {
				// Uses oldIndex, so the selection is cleared on the fragment being left, not the
				// one now shown.
				Fragment fragment = _segmentControl.getFragmentAt(oldIndex);
				if(fragment instanceof CloudFileListBaseFragment) {
					CloudFileListBaseFragment listFragment = (CloudFileListBaseFragment)fragment;
					if(listFragment.isInSelectionMode()) {
						listFragment.clearSelection();
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutResId = R.layout.fragment_recording_cloud;

		// Registered here and unregistered in onDestroy, so events reach the listener only between these
		// two calls.
		EventBus.register(busListener);
	}

	@Override
	public void onDestroy() {
		EventBus.unregister(busListener);
		super.onDestroy();
	}
}
