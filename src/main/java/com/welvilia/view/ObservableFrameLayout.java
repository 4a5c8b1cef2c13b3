package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout to give notification if the contents have been laid out
 */
public class ObservableFrameLayout extends FrameLayout {

    public ObservableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LayoutListener listener;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listener != null) {
            listener.onLayoutDone();
        }
    }

    /**
     * Only one listener is kept; passing null stops the notifications.
     */
    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public interface LayoutListener {
        void onLayoutDone();
    }
}
