/*
 * Inflates the cross-platform tip layout into this LinearLayout and binds its close control
 * through ButterKnife. A tap on that control calls close, which updates app preferences and then
 * posts a TipClosedEvent on the app's event bus.
 */
package com.welvilia.main.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.welvilia.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.AppPreferences;

import app.model.EventBus;

public class CrossPlatformTipView extends LinearLayout {

    public CrossPlatformTipView(Context context) {
        this(context, null);
    }

    public CrossPlatformTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossPlatformTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_cross_platform_tip, this);
        ButterKnife.bind(this);
    }

    /**
     * The binding class wires this to the tip_close view. The preference call runs before the
     * event is posted.
     */
    @OnClick(R.id.tip_close)
    public void close() {
        AppPreferences.markCrossPlatformLoggedIn();
        EventBus.post(new TipClosedEvent());
    }

    /**
     * An inner, non-static class with no fields, so each instance keeps a reference to the view
     * that created it.
     */
    public class TipClosedEvent {
    }
}
