/*
 * A bottom-bar variant that uses the call_bottom_bar_light layout. initView sets layoutRes before
 * the base inflates and binds, and this runs inside the base constructor, ahead of setupLayout.
 * The menu button posts a CallActivity.MenuClickEvent.
 */
package com.welvilia.call.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.welvilia.R;

import butterknife.OnClick;

import com.welvilia.call.CallActivity;

import app.model.EventBus;

public class CallBottomBar extends BaseCallBottomBar {
  public CallBottomBar(Context context) {
	this(context, null);
  }

  @Override
  protected void onDeviceChanged(

  ) {
	super.onDeviceChanged();
  }

  @OnClick(R.id.menu)
  public void onMenuClick(View bt) {
	EventBus.post(new CallActivity.MenuClickEvent());
  }

  public CallBottomBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	setupLayout();
  }

  @Override
  protected void initView(

  ) {
	layoutRes = R.layout.call_bottom_bar_light;
	super.initView();
  }

  private void setupLayout(

  ) {
  }
}
