package com.welvilia.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.base.DeviceCapabilities;

import app.welvilia.util.ViewUtil;

/**
 * Full-screen dialog listing the required permissions; Continue only dismisses it and lets the
 * host activity react.
 */
public class PermissionRequireDialog extends DialogFragment
{

    @BindView(R.id.text_permission_require)
    TextView _permissionRequire;
    @BindView(R.id.continue_btn)
    TextView _continueBtn;
    @BindView(R.id.line_storage)
    ViewGroup _lineStorage;

    @Override
    public void G0(View view, Bundle savedInstanceState)
    {
        super.G0(view, savedInstanceState);
        _permissionRequire.setText(getString(R.string.permission_require, M(R.string.app_name)));
        // The storage line is shown only where storage permissions are actually requested, before
        // Android 11.
        ViewUtil.setVisible(_lineStorage, DeviceCapabilities.isBeforeAndroid11);
        _continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismissing triggers onDismiss, which notifies the host activity.
                D1();
            }
        });
    }

    @Override
    public void h0(Bundle savedInstanceState)
    {
        super.h0(savedInstanceState);
        // Full-screen dialog theme
        J1(0, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.l0(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_permission_dialog,
                container,
                false);
        ButterKnife.bind(this, view);

        // Focus starts on Continue so a key or remote press lands on it.
        _continueBtn.requestFocus();

        return view;
    }

    @Override
    public void E0()
    {
        super.E0();
        // The window is forced to fill the screen each time the dialog resumes; the dialog may be
        // null, so it is checked first.
        Dialog dialog = F1();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow()
                  .setLayout(width, height);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        FragmentActivity activity = l();
        // The host activity is notified only if it implements the dismiss listener; otherwise the
        // dismissal goes unreported.
        if (activity instanceof DialogInterface.OnDismissListener) ((DialogInterface.OnDismissListener) activity).onDismiss(
                dialog);
    }
}
