package com.welvilia.main.me;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.widget.CompoundButton;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.main.settings.CheckedTextRow;

/**
 * Settings of this device that the rest of the app reads: HD video first, then private mode,
 * video without audio, auto upload, upload over mobile data and internal storage. Each switch
 * stores its value at once. Opened with "key_hd_flash" (the call screen's HD dialog), the HD row
 * blinks to point it out.
 */
public class AdvancedSettingsActivity extends VFragmentActivity {
    public static final String EXTRA_HD_FLASH = "key_hd_flash";

    CheckedTextRow _hdRow;

    /** Stores a switch's new value. */
    interface Setter {
        void set(boolean on);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advanced_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.me_settings);
        _hdRow = setupRow(R.id.hd_video, R.string.hd_video, R.string.hd_video_subtitle,
                DeviceCapabilities.isHdVideoEnabled(), AppPreferences::setHdVideo);
        setupRow(R.id.private_mode, R.string.private_mode, R.string.private_mode_subtitle,
                AppPreferences.isPrivateMode(), AppPreferences::setPrivateMode);
        setupRow(R.id.video_only, R.string.video_only, R.string.video_only_subtitle,
                AppPreferences.isVideoOnly(), AppPreferences::setVideoOnly);
        setupRow(R.id.auto_upload, R.string.auto_upload, R.string.auto_upload_subtitle,
                AppPreferences.shouldAutoUpload(), AppPreferences::setAutoUpload);
        setupRow(R.id.upload_mobile_data, R.string.upload_mobile_data, R.string.upload_mobile_data_subtitle,
                AppPreferences.isUploadUseMobileData(), AppPreferences::setUploadUseMobileData);
        setupRow(R.id.save_internal, R.string.save_internal, R.string.save_internal_subtitle,
                AppPreferences.shouldSaveInternal(), AppPreferences::setSaveInternal);
        if (getIntent().getBooleanExtra(EXTRA_HD_FLASH, false)) {
            flashRow(_hdRow);
        }
    }

    private CheckedTextRow setupRow(int id, int title, int subtitle, boolean checked, final Setter setter) {
        CheckedTextRow row = findViewById(id);
        row.setTitle(title);
        row.setSubtitle(subtitle);
        row.setChecked(checked);
        row.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setter.set(isChecked);
            }
        });
        return row;
    }

    /**
     * Blinks the row three times.
     */
    private void flashRow(CheckedTextRow row) {
        ObjectAnimator blink = ObjectAnimator.ofFloat(row, "alpha", 0.2f, 1f);
        blink.setDuration(400);
        blink.setRepeatCount(3);
        blink.start();
    }
}
