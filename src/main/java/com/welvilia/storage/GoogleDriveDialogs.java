package com.welvilia.storage;

import android.app.Activity;
import android.content.DialogInterface;

import app.welvilia.R;

import app.welvilia.util.DialogFactory;

import com.welvilia.login.GoogleLogin;

import alert.DialogBuilder;

/**
 * Dialogs that start a Google sign-in through the browser to get Drive access.
 */
public class GoogleDriveDialogs {


    private static void onContinueClicked(Activity activity, DialogInterface dialogInterface, int whichButton) {
        GoogleLogin.loginWithChrome(activity);
        dialogInterface.dismiss();
    }

    public static void showGoogleDriveDialog(Activity activity) {
        DialogBuilder builder = DialogFactory.createDialog(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.gdrive_title);
        builder.setMessageRes(R.string.gdrive_text);
        builder.setPositiveButtonRes(R.string.continue_btn, (dialog, which) -> onContinueClicked(activity, dialog, which));
        builder.showIfAlive(activity);
    }


    private static void onGrantAccessClicked(Activity activity, DialogInterface dialogInterface, int whichButton) {
        GoogleLogin.loginWithChrome(activity);
        dialogInterface.dismiss();
    }


    public static void showNoGoogleDriveDialog(Activity activity) {
        DialogBuilder builder = DialogFactory.createDialog(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.no_gdrive_title);
        builder.setMessageRes(R.string.gdrive_text);
        builder.setPositiveButtonRes(R.string.grant_access, (dialog, which) -> onGrantAccessClicked(activity, dialog, which));
        // Passing a null listener means "not now" just closes the dialog.
        builder.setNegativeButtonRes(R.string.not_now, null);
        builder.showIfAlive(activity);
    }
}
