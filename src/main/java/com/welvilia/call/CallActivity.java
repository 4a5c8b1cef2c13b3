/*
 * Specializes BaseVideoActivity for a session in which it is not the callee: it sets isCallee to
 * false on creation. When the call UI starts, it pauses motion and sound detection, starts the
 * call if idle and begins a repeating sync. The sync runnable triggers a sync and reposts itself
 * every 10000 ms on callHandler until onCleanupExtra removes it.
 */
package com.welvilia.call;

import android.os.Bundle;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceRoster;
import com.welvilia.base.SyncGateway;
import com.welvilia.camera.DetectionMonitor;

import app.model.EventBus;

import org.webrtc.videoengine.VideoCaptureAndroid;

public class CallActivity extends BaseVideoActivity {

  public static class ButtonEvent {
  }

  public static class MenuClickEvent {
  }

  {
    // created but never scheduled
    new Runnable() {
      @Override
      public void run() {
        CallActivity.this.recreate();
      }
    };
  }

  /**
   * The current motion and sound states are saved as restore values before anything is switched
   * off, even when both are already off. The detectors and device flags are touched only when at
   * least one of them was on.
   */
  private void resetCallPreferences() {
    AppPreferences.setMdModeRestore(DetectionMonitor.isMotionEnabled());
    AppPreferences.setSdModeRestore(DetectionMonitor.isSoundEnabled());
    if (DetectionMonitor.isMotionEnabled() || DetectionMonitor.isSoundEnabled()) {
      DetectionMonitor.getInstance().toggleMotion(false);
      DetectionMonitor.getInstance().toggleSound(false);
      DetectionMonitor.getInstance().stopIfIdle();
      DeviceRoster.getInstance().setDeviceFlag("c_lmm", false);
      DeviceRoster.getInstance().setDeviceFlag("c_lms", false);
    }
  }

  @Override
  void initCallUi() {
    super.initCallUi();
    resetCallPreferences();
    startCallIfIdle();
    callHandler.postDelayed(refreshRunnable, 10000);
  }

  @Override
  void onCleanupExtra(boolean sendHang) {
    callHandler.removeCallbacks(refreshRunnable);
  }

  EventBus.EventListener callListener = new EventBus.EventListener() {
  };

  @Override
  protected void onViewsBound()

  {
    super.onViewsBound();

    VideoCaptureAndroid.setLocalPreview(null);
    bottomBar.setDualMode(false);
  }

  @Override
  protected void initServices(

  ) {
    super.initServices();
  }

  @Override
  public void onCreate(

      Bundle savedInstanceState
  ) {
    super.onCreate(savedInstanceState);
    // The listener registered here is unregistered in onDestroy, before the superclass teardown
    // runs.
    EventBus.register(callListener);
    isCallee = false;
  }

  @Override
  protected void onDestroy(

  ) {
    EventBus.unregister(callListener);
    super.onDestroy();
  }

  Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      SyncGateway.triggerSync();
      callHandler.postDelayed(refreshRunnable, 10000);
    }
  };

  @Override
  protected int getLayoutResId(

  ) {
    return R.layout.activity_call;
  }
}
