/*
 * A full-screen dialog fragment that tells the user the app needs permissions, naming the app in
 * its message. It shows the storage line only on devices flagged as before Android 11. Its
 * continue button only dismisses the dialog. onDismiss then passes the dismissal to the host
 * activity if the host implements DialogInterface.OnDismissListener, which leaves any follow-up to
 * the host. The lifecycle order matters: onCreate sets the style, onCreateView inflates and binds,
 * onViewCreated fills in the bound views, and onStart stretches the window.
 */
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

public class PermissionRequireDialog extends DialogFragment
{

    @BindView(R.id.text_permission_require)
    TextView _permissionRequire;
    @BindView(R.id.continue_btn)
    TextView _continueBtn;
    @BindView(R.id.line_storage)
    ViewGroup _lineStorage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        _permissionRequire.setText(getString(R.string.permission_require, getString(R.string.app_name)));
        // Follows the same Android 11 split as the permission requests, where storage is requested
        // only on older versions.
        ViewUtil.setVisible(_lineStorage, DeviceCapabilities.isBeforeAndroid11);
        _continueBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Full-screen dialog theme
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class's return value is discarded, because this method inflates and returns its
        // own view.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_permission_dialog,
                container,
                false);
        // The fields are bound here, so they are null until onCreateView runs. onViewCreated
        // relies on this order.
        ButterKnife.bind(this, view);

        // Gives the continue button initial focus, so key navigation starts on it.
        _continueBtn.requestFocus();

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is not shown as a dialog. In that
        // case the resize is skipped.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Setting both dimensions to MATCH_PARENT makes the dialog window fill the screen.
            dialog.getWindow()
                  .setLayout(width, height);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The host receives the same DialogInterface. A host that does not implement the listener
        // is not notified.
        if (activity instanceof DialogInterface.OnDismissListener) ((DialogInterface.OnDismissListener) activity).onDismiss(
                dialog);
    }
}
