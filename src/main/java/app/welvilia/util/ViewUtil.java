package app.welvilia.util;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.app.Activity;
import android.text.SpannedString;
import alert.DialogBuilder;
import app.welvilia.R;

import com.welvilia.ui.CheckableImageView;

/**
 * Small helpers over views.
 */
public class ViewUtil {

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the text and keeps the cursor where it was, within the new text.
     */
    public static void setTextKeepCursor(EditText editText, String text) {
        editText.setTextKeepState(text);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setPaddingAll(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    public static void enableLinks(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hides the system bars until the user swipes them back.
     */
    public static void enableImmersive(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUi(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Asks before deleting: cancel closes the dialog, delete closes it and calls the listener.
     */
    public static void showDeleteDialog(Activity activity, String title, String message, final ConfirmListener listener) {
        final DialogBuilder builder = DialogFactory.createCancelableDialog(activity);
        builder.setTitle(title);
        builder.setMessage(new SpannedString(message));
        builder.setNegativeButtonRes(R.string.cancel, null);
        builder.setPositiveButtonRes(R.string.delete, (dialog, which) -> {
            builder.dismiss();
            listener.onConfirm();
        });
        builder.showIfAlive(activity);
    }

    public static void showOkDialog(Activity activity, String title) {
        DialogBuilder builder = DialogFactory.createCancelableDialog(activity);
        builder.setTitle(title);
        builder.setPositiveButtonRes(R.string.ok, null);
        builder.showIfAlive(activity);
    }

    /**
     * The activity a view is shown in, or null when its context leads to none.
     */
    public static android.app.Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof android.app.Activity) {
                return (android.app.Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String[] toArray(java.util.List<String> items) {
        return items.toArray(new String[0]);
    }

    public static void applyVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void setCheckBoxChecked(CheckableImageView view, boolean checked) {
        view.setChecked(checked);
    }

    /**
     * A seek bar listener for callers that only want progress changes.
     */
    public abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
