/*
 * Hosts the device settings screen. It takes the device from saved state or, failing that, from
 * the launching intent, and closes itself when neither provides one. Otherwise it gives the device
 * to a new DeviceSettingFragment, hands that fragment to FragmentNavigator, and titles the toolbar
 * with the device's display name.
 */
package com.welvilia.remote;

import android.os.Bundle;
import android.view.View;

import app.welvilia.R;

import com.welvilia.base.DeviceNameDialog;
import com.welvilia.base.VFragmentActivity;
import com.welvilia.main.devices.Device;

import app.welvilia.util.FragmentNavigator;

public class ConfigActivity extends VFragmentActivity
{
    private Device device;
    private BaseConfigFragment configFragment;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            device = savedInstanceState.getParcelable(
                    "KEY_DEVICE");
        }
        Bundle extras = getIntent().getExtras();
        // Saved state takes priority over the intent extra, so a device restored after recreation
        // is not overwritten.
        if (extras != null && device == null)
        {
            device = extras.getParcelable(
                    "com.welvilia.EXTRA_CONTACT");
        }
        if (device == null)
        {
            // setupDeviceToolbar reads device.jid, so returning here keeps onViewsBound from
            // running with a null device.
            finish();
            return;
        }
        onViewsBound();
    }

    @Override
    protected void onViewsBound()
    {
        // A new fragment instance is built each time this runs, including after recreation. It
        // receives the device before it is handed to FragmentNavigator.
        configFragment = new DeviceSettingFragment();

        setupDeviceToolbar();
        configFragment.setDevice(device);
        FragmentNavigator.replaceFragment(this, configFragment);
    }

    private void setupDeviceToolbar()
    {
        getSupportActionBar().setTitle(getResources().getString(
                R.string.settings_for,
                DeviceNameDialog.getDisplayName(device.jid)));
        _toolbarUser.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saving the device lets onCreate skip the intent extra when the activity is recreated.
        outState.putParcelable("KEY_DEVICE",
                device);
        super.onSaveInstanceState(outState);
    }
}
