/*
 * A left-side call menu that inflates its own layout, binds its controls and posts toggle events
 * for audio, video, flash, night vision and rotation. A mode number chooses which buttons are
 * visible, and a custom shape paints the menu bar background. Checking night vision reveals a seek
 * bar. Changes to the seek bar send an enablefixllp command to the set device, or send it
 * untargeted when no device is set.
 */
package com.welvilia.call.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.RemoteCommand;
import com.welvilia.main.devices.Device;
import com.welvilia.ui.CheckableImageView;

import app.model.EventBus;

import app.welvilia.util.AppLog;
import app.welvilia.util.ViewUtil;

public class CallLeftBar extends FrameLayout {
  @BindView(R.id.audio_bt) CheckableImageView _audioOnBt;
  @BindView(R.id.video_bt) CheckableImageView _videoOnBt;
  @BindView(R.id.nightvision_sb) AppCompatSeekBar _nightVisionSb;
  @BindView(R.id.layout_sb) RelativeLayout _layoutSb;
  @BindView(R.id.toggle_flash) CheckableImageView _flashBt;
  @BindView(R.id.toggle_nightvision) CheckableImageView _nightVisionBt;
  @BindView(R.id.call_menu_bar) LinearLayout _callMenuBar;
  private Device device;
  /**
   * Mode 1 shows the video button, 2 hides it, 3 hides flash and night vision, and any other value
   * changes nothing; the default is 1.
   */
  private int mode = 1;
  private SeekBar.OnSeekBarChangeListener nightVisionListener = new ViewUtil.SimpleSeekBarListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      AppLog.analytics("Seekbar progress: %d", progress);
      // The command value is one more than the progress, so the initial progress of 9 is sent as
      // 10.
      String param = Integer.toString(progress + 1);
      // Without a device, the command goes out as a single raw string with the value appended
      // after a space.
      if (CallLeftBar.this.device == null) {
        RemoteCommand.sendRaw("enablefixllp " + param);
        return;
      }
      RemoteCommand.sendWithArgs(CallLeftBar.this.device.jid, "enablefixllp", param);
    }
  };

  public CallLeftBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void setupMenuBarBackground() {
    Shape shape = new Shape() {
      Path path = new Path();

      @Override
      public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(this.path, paint);
      }

      @Override
      protected void onResize(float width, float height) {
        this.path.reset();
        // The path starts at the top-left origin and runs down the left edge to 0.4 times the
        // width above the bottom. It then meets the bottom at the center and rises back up the
        // right side. For width 100 and height 300, the side edges end at y 260 and the point sits
        // at (50, 300). The cast truncates the inset to whole pixels.
        this.path.lineTo(0.0F, height - (int) (0.4D * width));
        this.path.lineTo(width / 2.0F, height);
        this.path.lineTo(width, height - (int) (0.4D * width));
        this.path.lineTo(width, 0.0F);
        this.path.close();
      }
    };
    ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
    shapeDrawable.getPaint().setColor(getResources().getColor(R.color.black_overlay));
    this._callMenuBar.setBackgroundDrawable(shapeDrawable);
  }

  private void updateModeVisibility() {
    switch (this.mode) {
      case 1:
        ViewUtil.setVisible(_videoOnBt, true);
        return;
      case 2:
        ViewUtil.setVisible(_videoOnBt, false);
        return;
      // Mode 3 breaks out to the hiding steps after the switch, while 1 and 2 return before
      // reaching them.
      case 3:
        break;
      default:
        return;
    }
    ViewUtil.setVisible(_flashBt, false);
    ViewUtil.setVisible(_nightVisionBt, false);
  }

  protected void initView() {
    FrameLayout.inflate(getContext(), R.layout.call_left_bar, this);
    ButterKnife.bind(this);
    this._videoOnBt.setChecked(!AppPreferences.isAudioOnly());
    this._audioOnBt.setChecked(!AppPreferences.isVideoOnly());
    // The audio button starts hidden whatever its checked state.
    ViewUtil.setVisible(this._audioOnBt, false);
    updateModeVisibility();
    setupMenuBarBackground();
  }

  public void refreshVideoState() {
    this._videoOnBt.setChecked(!AppPreferences.isAudioOnly());
  }

  public void uncheckFlashAndNightVision() {
    ViewUtil.setCheckBoxChecked(_flashBt, false);
    ViewUtil.setCheckBoxChecked(_nightVisionBt, false);
  }

  public int getMenuBarWidth() {
    return this._callMenuBar.getWidth();
  }

  public int getNightVisionSbVis() {
    if (this._layoutSb != null) {
      return this._layoutSb.getVisibility();
    }
    // Reports INVISIBLE when the seek bar layout is not bound.
    return View.INVISIBLE;
  }

  @OnClick(R.id.audio_bt)
  public void onAudioClick() {
    EventBus.post(new ToggleEvent(CallToggleAction.AUDIO, this._audioOnBt.isChecked()));
  }

  @OnClick(R.id.toggle_flash)
  public void onFlashClick() {
    EventBus.post(new ToggleEvent(CallToggleAction.FLASH, this._flashBt.isChecked()));
  }

  @OnClick(R.id.toggle_nightvision)
  public void onNightVisionClick() {
    EventBus.post(new ToggleEvent(CallToggleAction.NIGHT_VISION, this._nightVisionBt.isChecked()));
    ViewUtil.applyVisibility(_layoutSb, _nightVisionBt.isChecked() ? View.VISIBLE : View.INVISIBLE);
    if (_nightVisionBt.isChecked()) {
      // On the first check, the listener is attached only after the progress is reset to 9, so
      // that reset sends no command. Unchecking hides the bar but keeps the listener.
      _nightVisionSb.setProgress(9);
      _nightVisionSb.setOnSeekBarChangeListener(nightVisionListener);
    }
  }

  @OnClick(R.id.rotate_video)
  public void onRotateVideoClick() {
    EventBus.post(new RotateVideoEvent());
  }

  @OnClick(R.id.video_bt)
  public void onVideoClick() {
    EventBus.post(new ToggleEvent(CallToggleAction.VIDEO, this._videoOnBt.isChecked()));
  }

  public void setMode(int mode) {
    this.mode = mode;
    updateModeVisibility();
  }

  public void setNightVisionVis(int vis) {
    if (this._layoutSb != null) {
      this._layoutSb.setVisibility(vis);
    }
  }

  public void setDevice(Device d) {
    this.device = d;
  }
}
