/*
 * An abstract settings screen for one remote device. It holds the ring, motion-detection,
 * sound-detection and screen-off rows, and leaves what each change does to subclasses through the
 * abstract hooks. onCreate sets the layout and restores the device from saved state; for a fresh
 * instance, setDevice supplies it. onViewCreated binds the views and configures the rows. Toggling
 * a detection switch disables both detection rows and schedules a task on the main-thread handler
 * that re-enables them a second later, so further taps on either row are ignored for that second.
 * onPause cancels that pending task and onResume re-enables the rows directly.
 */
package com.welvilia.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.base.BaseFragment;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.DeviceRoster;
import com.welvilia.main.devices.Device;
import com.welvilia.main.settings.CheckedTextRow;
import com.welvilia.view.MeListItem;

import app.devices.FeatureConfig;

public abstract class BaseConfigFragment extends BaseFragment
{

    @BindView(R.id.control_motion_detection)
    MeListItem _motionDetection;
    @BindView(R.id.control_sound_detection)
    MeListItem _soundDetection;
    @BindView(R.id.ring)
    MeListItem _ring;
    @BindView(R.id.screen_off_cb)
    CheckedTextRow _screenOffCb;
    @BindView(R.id.remove_device)
    CheckedTextRow _removeDevice;
    /**
     * Null until setDevice or a state restore sets it. onSaveInstanceState writes whatever this
     * holds, including null.
     */
    Device device;
    /**
     * Bound to the main looper, so the re-enable task runs on the UI thread where the rows can be
     * changed.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    DeviceRoster roster = DeviceRoster.getInstance();
    FeatureConfig featureConfig = FeatureConfig.getInstance();
    /**
     * Shared by both detection switches, which it tells apart by the switch's tag. That tag must
     * be an Integer holding the row's resource id; otherwise the unboxing cast throws.
     */
    CompoundButton.OnCheckedChangeListener detectionToggleListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            switch ((int) compoundButton.getTag())
            {
                case R.id.control_sound_detection:
                    // The rows are locked before the subclass hook runs, so toggles on either
                    // detection row are ignored for about a second.
                    setRowsEnabled(false);
                    onSoundDetectionChanged(isChecked);
                    break;
                case R.id.control_motion_detection:
                    setRowsEnabled(false);
                    onMotionDetectionChanged(isChecked);
                    break;
            }
        }
    };
    /**
     * Acts only on the screen-off row's id, and does not lock the detection rows.
     */
    CompoundButton.OnCheckedChangeListener screenOffToggleListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            int id = (int) compoundButton.getTag();
            if (id == R.id.screen_off_cb)
                onScreenOffChanged(isChecked);
        }
    };
    /**
     * Kept as one field so that onPause can remove every posted copy of this exact instance.
     */
    Runnable enableRowsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            setRowsEnabled(true);
        }
    };

    @Override
    public void onPause()
    {
        // Removing the task here stops it from changing the views after the fragment leaves the
        // foreground.
        handler.removeCallbacks(enableRowsRunnable);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-enables any rows that were still locked when the fragment paused, since onPause
        // removed the delayed task.
        setRowsEnabled(true);
    }

    abstract void onRingClicked();

    abstract void onMotionDetectionChanged(boolean isOn);

    abstract void onSoundDetectionChanged(boolean isOn);

    abstract void onScreenOffChanged(boolean isOn);

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The device is saved so it survives recreation; onCreate restores it.
        outState.putParcelable("KEY_DEVICE", device);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        onStartHook();
    }

    /**
     * Does nothing by default. Subclasses override it to run extra work after the base onStart.
     */
    void onStartHook()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate so the base class inflates this layout.
        layoutResId = R.layout.fragment_remote_config;

        if (savedInstanceState != null)
        {
            // Read from the same key that onSaveInstanceState writes. A fresh instance without
            // saved state keeps whatever setDevice supplied.
            device = savedInstanceState.getParcelable(
                    "KEY_DEVICE");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before setupRows, so the row fields are non-null when it runs.
        ButterKnife.bind(this, view);
        setupRows();
    }

    void setupRows()
    {
        _ring.setText(R.string.ring_device);
        _ring.setIcon(R.drawable.ic_ring);
        _ring.hideArrow();
        _ring.showDivider();
        _ring.setIconSize(24, 24);
        _ring.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onRingClicked();
            }
        });
        _ring.setSubText(R.string.ring_subtitle);
        _motionDetection.setText(R.string.motion_detection);
        _motionDetection.setIcon(R.drawable.ic_motion_detection_config);
        _motionDetection.setSwitchClicked(detectionToggleListener);
        _motionDetection.setIconSize(24, 24);
        _motionDetection.hideArrow();
        _motionDetection.showSwitch();
        _motionDetection.setSubText(R.string.motion_detection_subtitle);
        _motionDetection.showDivider();
        // Tapping the row body toggles the switch only while the switch is visible. The toggle
        // then reaches detectionToggleListener.
        _motionDetection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (_motionDetection.getSwitchIsVisible())
                    _motionDetection.clickSwitch();
            }
        });
        _soundDetection.setText(R.string.sound_detection);
        _soundDetection.setIcon(R.drawable.ic_sound_detection_config);
        _soundDetection.setSwitchClicked(detectionToggleListener);
        _soundDetection.setIconSize(24, 24);
        _soundDetection.hideArrow();
        _soundDetection.showSwitch();
        _soundDetection.setSubText(R.string.sound_detection_subtitle);
        _soundDetection.showDivider();
        _soundDetection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (_soundDetection.getSwitchIsVisible())
                    _soundDetection.clickSwitch();
            }
        });
        _screenOffCb.setTitle(R.string.screen_off_mode);
        _screenOffCb.setIcon(R.drawable.ic_power_saving_blue);
        _screenOffCb.setSwitchChangedListener(screenOffToggleListener);
        // A row-click listener is set here only when isOverrideDisabled is true; otherwise this
        // method attaches none.
        if (DeviceCapabilities.isOverrideDisabled())
            _screenOffCb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    _screenOffCb.onRowClicked(view);
                }
            });
    }

    void setRowsEnabled(boolean enable)
    {
        // Both the row and its switch are changed, so neither one can toggle the setting while the
        // rows are locked.
        _motionDetection.setClickable(enable);
        _motionDetection.setSwitchClickable(enable);
        _soundDetection.setClickable(enable);
        _soundDetection.setSwitchClickable(enable);
        // Only a disable starts the one-second timer; enabling posts nothing.
        if (!enable) handler.postDelayed(enableRowsRunnable, 1000);
    }

    public void setDevice(Device device)
    {
        // A null device is ignored, which leaves any earlier device in place.
        if (device == null) return;
        this.device = device;
        device.isOwnedByCurrentUser();
    }
}
