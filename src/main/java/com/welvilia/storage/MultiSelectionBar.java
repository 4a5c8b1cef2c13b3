/*
 * A bar for multi-selection that inflates its own layout into itself, binds its views and shows a
 * selection count. Taps on upload, cancel and delete become a ButtonClickEvent posted on the app
 * EventBus. The event carries an action code and the bar that posted it. The upload button starts
 * visible or hidden from a device capability flag, and it and the vertical bar can be shown or
 * hidden later.
 */
package com.welvilia.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.DeviceCapabilities;

import app.model.EventBus;
import app.welvilia.util.ViewUtil;

public class MultiSelectionBar extends LinearLayout {
	@BindView(R.id.upload)
	ImageView _uploadBt;
	@BindView(R.id.count_tv)
	TextView _countTv;
	@BindView(R.id.vertical_bar)
	TextView _verticalBar;

	public MultiSelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		inflate(getContext(), R.layout.view_multiselection_bar, this);
		ButterKnife.bind(this);

		// Sets the upload button's starting visibility from
		// DeviceCapabilities.isEnabledByDefault(). setUploadBtVis can change it afterwards.
		ViewUtil.setVisible(_uploadBt, DeviceCapabilities.isEnabledByDefault());
	}

	public void setCount(int count) {
		// Converts the number to a string first, because setText(int) would treat it as a string
		// resource id.
		_countTv.setText(Integer.toString(count));
	}

	@OnClick({R.id.upload, R.id.cancel, R.id.delete})
	public void onButtonClicked(View view) {
		// An id outside the three cases posts CANCEL.
		int action = ButtonClickEvent.CANCEL;
		switch(view.getId()) {
			case R.id.upload:
				action = ButtonClickEvent.UPLOAD;
				break;
			case R.id.delete:
				action = ButtonClickEvent.DELETE;
				break;
			case R.id.cancel:
				action = ButtonClickEvent.CANCEL;
				break;
		}

		ButtonClickEvent event = new ButtonClickEvent(action);
		EventBus.post(event);
	}

	/**
	 * Non-static inner class, so each event holds the bar instance that created it
	 * (MultiSelectionBar.this). DELETE is 1 and UPLOAD is 2, so an event posted with the default
	 * CANCEL carries action 0.
	 */
	public class ButtonClickEvent {
		public static final int CANCEL = 0;
		public static final int DELETE = 1;
		public static final int UPLOAD = 2;

		public MultiSelectionBar bar;
		public int action;

		public ButtonClickEvent(int action) {
			this.action = action;
			this.bar = MultiSelectionBar.this;
		}
	}

	public void setUploadBtVis(boolean value) {
		ViewUtil.setVisible(_uploadBt, value);
	}

	public void setVerticalBarVis(boolean value) {
		ViewUtil.setVisible(_verticalBar, value);
	}
}
