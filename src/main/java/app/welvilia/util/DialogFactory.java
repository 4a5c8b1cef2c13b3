package app.welvilia.util;

import android.content.Context;

import alert.DialogBuilder;
import app.welvilia.R;

/**
 * Builds the app's standard dialog.
 */
public class DialogFactory {

    public static DialogBuilder createDialog(Context context) {
        return new DialogBuilder(context, R.style.dialog_vbrook);
    }

    public static DialogBuilder createCancelableDialog(Context context) {
        DialogBuilder dialog = createDialog(context);
        dialog.setCancelable(true);
        return dialog;
    }
}
