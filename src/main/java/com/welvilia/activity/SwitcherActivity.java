/*
 * Handles a notification tap. It reads the notification type extra (default -1) and reports it to
 * analytics. It then opens the intent's data URI if there is one; otherwise type 3 starts a call
 * to the attached device, type 1 opens main tab 10, and any other type opens the main activity,
 * also posting ActionEvent(0) for type 2. It always finishes itself afterwards.
 */
package com.welvilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvilia.base.VFragmentActivity;
import com.welvilia.main.devices.Device;

import analytics.Analytics;

import app.model.ActionEvent;
import app.model.EventBus;

import app.welvilia.util.AppNavigator;

public class SwitcherActivity extends VFragmentActivity {
  @Override protected int getLayoutResId() {
    return 0;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    int notiftype = intent.getIntExtra("com.welvilia.EXTRA_NOTIF", -1);
    Analytics.reportEventCode("NOTIF_CLICKED", notiftype);

    // A data URI takes precedence over every notification type.
    if (intent.getData() != null) {
      Uri uri = intent.getData();
      AppNavigator.startActivitySafely(this, new Intent(Intent.ACTION_VIEW, uri));
    } else if (notiftype == 3) {
      AppNavigator.startCallActivityForDevice(this, (Device) intent.getParcelableExtra("com.welvilia.EXTRA_CONTACT"));
    } else if (notiftype == 1) {
      startActivity(AppNavigator.createMainTabIntent(this, 10));
    } else {
      AppNavigator.startMainActivity(this);
      if (notiftype == 2) {
        EventBus.post(new ActionEvent(0));
      }
    }
    // This is reached on every branch, so the switcher never stays in the back stack.
    finish();
  }
}
