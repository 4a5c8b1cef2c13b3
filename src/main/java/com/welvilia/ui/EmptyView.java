package com.welvilia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

/**
 * Stands in place of an empty list: a progress indicator while loading, or an icon, a title, a
 * message and an optional button. A resource id of 0 leaves that part out.
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_empty, this);
        setOrientation(VERTICAL);
    }

    public void showMessage(boolean loading, int iconRes, int titleRes, int messageRes, int buttonRes,
                            View.OnClickListener listener) {
        showDetailedMessage(true, loading, iconRes, titleRes, messageRes, buttonRes, listener);
    }

    /**
     * As showMessage; with showIcon false the icon stays hidden.
     */
    public void showDetailedMessage(boolean showIcon, boolean loading, int iconRes, int titleRes,
                                    int messageRes, int buttonRes, View.OnClickListener listener) {
        setVisibility(VISIBLE);
        findViewById(R.id.loading_pb).setVisibility(loading ? VISIBLE : GONE);
        ImageView icon = findViewById(R.id.icon);
        icon.setVisibility(showIcon && iconRes != 0 ? VISIBLE : GONE);
        if (iconRes != 0) icon.setImageResource(iconRes);
        setText(R.id.title_tv, titleRes);
        setText(R.id.subtitle_tv, messageRes);
        Button button = findViewById(R.id.action_btn);
        setText(R.id.action_btn, buttonRes);
        button.setOnClickListener(listener);
    }

    private void setText(int viewId, int textRes) {
        TextView view = findViewById(viewId);
        view.setVisibility(textRes != 0 ? VISIBLE : GONE);
        if (textRes != 0) view.setText(textRes);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
