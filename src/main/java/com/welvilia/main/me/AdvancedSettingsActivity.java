package com.welvilia.main.me;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.welvilia.R;

import com.welvilia.base.AppPreferences;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.main.settings.CheckedTextRow;
import com.welvilia.ui.CustomPwdView;

import alert.DialogBuilder;

import app.welvilia.util.DialogFactory;

/**
 * Settings of this device that the rest of the app reads: HD video first, then private mode,
 * video without audio, auto upload, upload over mobile data, internal storage and the PIN lock.
 * Each switch stores its value at once; turning the PIN lock on asks for the PIN first. Opened with "key_hd_flash" (the call screen's HD dialog), the HD row
 * blinks to point it out.
 */
public class AdvancedSettingsActivity extends VFragmentActivity {
    public static final String EXTRA_HD_FLASH = "key_hd_flash";

    CheckedTextRow _hdRow;
    CheckedTextRow _pinRow;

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
        _pinRow = setupRow(R.id.pin_lock, R.string.pin_lock, R.string.pin_lock_subtitle,
                AppPreferences.hasPasswordProtection(), new Setter() {
                    @Override
                    public void set(boolean on) {
                        if (on) {
                            showSetPinDialog();
                        } else {
                            AppPreferences.setPasswordProtection("");
                        }
                    }
                });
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

    /**
     * The PIN is stored once all its digits are entered; closing the dialog before that leaves the
     * lock off.
     */
    private void showSetPinDialog() {
        final DialogBuilder dialog = DialogFactory.createCancelableDialog(this);
        View view = View.inflate(this, R.layout.view_password_input, null);
        final CustomPwdView passwordView = view.findViewById(R.id.password);
        dialog.setContentWithPadding(view, 0);
        dialog.setTitle(R.string.enter_pin_code);
        passwordView.setPasswordListener(new CustomPwdView.PasswordListener() {
            @Override
            public void onPasswordComplete() {
                AppPreferences.setPasswordProtection(passwordView.getText());
                dialog.dismiss();
            }

            @Override
            public void onPasswordCleared() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                _pinRow.setChecked(AppPreferences.hasPasswordProtection());
            }
        });
        dialog.show();
    }
}
