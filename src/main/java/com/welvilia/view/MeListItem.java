package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;

import app.welvilia.util.ViewUtil;

public class MeListItem extends LinearLayout {

	@BindView(R.id.icon)
	ImageView _iconIv;
	@BindView(R.id.desc)
	TextView _descTv;
	@BindView(R.id.sub_desc)
	TextView _subDescView;
	@BindView(R.id.sub_icon)
	ImageView _subIconView;
	@BindView(R.id.arrow)
	ImageView _arrow;
	@BindView(R.id.badge)
	View _badge;
	@BindView(R.id.divider)
	View _divider;
	@BindView(R.id.root)
	View _rootView;
	@BindView(R.id.toggle)
	SwitchButton _switch;
	@BindView(R.id.loading_pb)
	ProgressBar _loading;

	public MeListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MeListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public void hideArrow() {
		ViewUtil.setVisible(_arrow, false);
	}

	/**
	 * The background is set before inflating; binding must come after inflation so the ids exist.
	 */
	protected void init() {
		setBackgroundResource(R.drawable.ab_selectable_background);
		LinearLayout.inflate(getContext(), R.layout.view_me_item, this);
		ButterKnife.bind(this);
		// Tags the switch with this item's id so a shared checked-change listener can tell items
		// apart.
		_switch.setTag(getId());
	}

	public void clickSwitch() {
		_switch.performClick();
	}

	public void setIconSize(int width, int height) {
		// Width and height are given in dp and converted to pixels; the new params take effect on
		// the next layout.
		_iconIv.getLayoutParams().width = ViewUtil.dpToPx(getContext(), width);
		_iconIv.getLayoutParams().height = ViewUtil.dpToPx(getContext(), height);
	}

	public void showBadge() {
		ViewUtil.setVisible(_badge, true);
	}


	public void showDivider() {
		ViewUtil.setVisible(_divider, true);
	}

	public void showSubIcon() {
		ViewUtil.setVisible(_subIconView, true);
	}

	public View getIcon() {
		return _iconIv;
	}

	public boolean getSwitchIsVisible() {
		return _switch.getVisibility() == View.VISIBLE;
	}

	public void showSwitch() {
		ViewUtil.setVisible(_switch, true);
	}

	/**
	 * Requires the divider to sit in a RelativeLayout, otherwise the cast fails; the margin is in
	 * dp on both sides.
	 */
	public void setDividerMargin(int margin) {
		((RelativeLayout.LayoutParams) _divider.getLayoutParams()).setMargins(ViewUtil.dpToPx(getContext(), margin), 0, ViewUtil.dpToPx(getContext(), margin), 0);

	}

	public void setIcon(int icon) {
		_iconIv.setImageResource(icon);
	}

	/**
	 * Showing the spinner hides the sub-icon and switch, but hiding it restores neither.
	 */
	public void setLoadingVis(boolean isLoading) {
		ViewUtil.setVisible(_loading, isLoading);
		if (isLoading) {
			ViewUtil.setVisible(_subIconView, false);
			ViewUtil.setVisible(_switch, false);
		}
	}

	public void setSubIcon(int icon) {
		_subIconView.setImageResource(icon);
	}

	public void setSubText(int subDesc) {
		_subDescView.setText(subDesc);
		ViewUtil.setVisible(_subDescView, true);

	}

	public void setSubText(String subName) {
		_subDescView.setText(subName);
		ViewUtil.setVisible(_subDescView, true);
	}

	public void setSwitchClickable(boolean isClickable) {
		_switch.setClickable(isClickable);
	}

	public void setSwitchChecked(boolean isChecked) {
		// Changes the checked state without calling the checked-change listener.
		_switch.setCheckedImmediatelyNoEvent(isChecked);
	}

	public void setSwitchClicked(CompoundButton.OnCheckedChangeListener listener) {
		_switch.setOnCheckedChangeListener(listener);
	}

	public void setText(int text) {
		_descTv.setText(text);

	}

	/**
	 * Only top and bottom of the root view change; left and right reuse this item's own padding,
	 * in pixels.
	 */
	public void setVerticalSpace(int space) {
		int px = ViewUtil.dpToPx(getContext(), space);
		_rootView.setPadding(getPaddingLeft(), px, getPaddingRight(), px);
	}

}
