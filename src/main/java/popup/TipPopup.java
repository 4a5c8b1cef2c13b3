package popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.welvilia.R;

/**
 * A small tip bubble shown next to an anchor view; a tap outside closes it.
 */
public class TipPopup {
    /** Shows the bubble above the anchor; any other position shows it below. */
    public static final int POSITION_ABOVE = 3;

    private final PopupWindow window;
    private final FrameLayout container;
    private int position;
    private int offset;

    public TipPopup(Context context, int elevationDp) {
        container = new FrameLayout(context);
        container.setBackgroundResource(R.color.tip_bg);
        window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setElevation(elevationDp * context.getResources().getDisplayMetrics().density);
    }

    public boolean isOpen() {
        return window.isShowing();
    }

    public void close() {
        window.dismiss();
    }

    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public void setContent(View content) {
        container.removeAllViews();
        container.addView(content);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void showAt(View anchor) {
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + (anchor.getWidth() - container.getMeasuredWidth()) / 2 + offset;
        int y = position == POSITION_ABOVE ? location[1] - container.getMeasuredHeight()
                : location[1] + anchor.getHeight();
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
