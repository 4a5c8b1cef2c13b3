/*
 * A vertical settings row that inflates row_text_button into itself and binds a title, subtitle,
 * checkbox, arrow image and divider. Its setters change the text, images and visibility of those
 * children. The resource-id setters resolve the string through WelviLiaApp and hand it to the
 * CharSequence overloads.
 */
package com.welvilia.main.settings;

import android.content.Context;
import android.text.Html;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.base.WelviLiaApp;

import app.welvilia.util.ViewUtil;

public class ButtonTextRow extends LinearLayout {

    @BindView(R.id.title_tv)
    TextView _titleTv;

    @BindView(R.id.subtitle_tv)
    TextView _subtitleTv;

    @BindView(R.id.checkbox)
    CheckBox _checkbox;

    @BindView(R.id.arrow)
    ImageView _arrow;

    @BindView(R.id.divider)
    View _divider;

    /**
     * Read during construction, so this value picks the inflated layout. That layout must contain
     * every bound id, or binding throws.
     */
    private int layoutRes = R.layout.row_text_button;

    public ButtonTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        // Must follow inflate, because binding looks up child views that are only present once the
        // layout is inside this row.
        ButterKnife.bind(this);
    }

    public void setArrowImage(int res) {
        _arrow.setImageResource(res);
    }

    public void setCheckboxVis(boolean visible) {
        ViewUtil.setVisible(_checkbox, visible);
    }

    public void setChecked(boolean checked) {
        _checkbox.setChecked(checked);
    }

    public void setDividerVis(boolean visible) {
        ViewUtil.setVisible(_divider, visible);
    }

    /**
     * Toggles the same arrow view whose image setArrowImage changes.
     */
    public void setImageVis(boolean visible) {
        ViewUtil.setVisible(_arrow, visible);
    }

    public void setSubtitle(int res) {
        // The resolved string is parsed as HTML, so markup in the resource turns into styled text.
        setSubtitle(Html.fromHtml(WelviLiaApp.getStringOrNull(res)));
    }

    public void setSubtitleMovementMethod(MovementMethod movementMethod) {
        _subtitleTv.setMovementMethod(movementMethod);
    }

    public void setTitle(int res) {
        setTitle(WelviLiaApp.getStringOrNull(res));
    }

    /**
     * Setting any subtitle also makes the subtitle view visible. No setter here hides it again.
     */
    public void setSubtitle(CharSequence subtitle) {
        _subtitleTv.setText(subtitle);
        ViewUtil.setVisible(_subtitleTv, true);
    }

    public void setTitle(CharSequence title) {
        _titleTv.setText(title);
    }

}
