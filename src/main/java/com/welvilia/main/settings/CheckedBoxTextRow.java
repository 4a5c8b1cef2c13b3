/*
 * A vertical settings row with a title, an optional subtitle and a checkbox. The constructor
 * inflates row_text_checkbox, binds the children and tags the checkbox with this row's id. A tap
 * anywhere on the row is forwarded to the checkbox while it is visible. Row and box therefore
 * toggle the same state and fire the same listener set through setSwitchChangedListener. The other
 * setters change text, padding, minimum height and title style.
 */
package com.welvilia.main.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvilia.base.WelviLiaApp;

import app.welvilia.util.ViewUtil;

public class CheckedBoxTextRow extends LinearLayout {

    @BindView(R.id.checkedbox_row)
    LinearLayout _checkedBoxRow;

    @BindView(R.id.title_area)
    LinearLayout _titleArea;

    @BindView(R.id.title_tv)
    TextView _titleTv;

    @BindView(R.id.subtitle_tv)
    TextView _subtitleTv;

    @BindView(R.id.checkbox)
    CheckBox _checkBox;

    @BindView(R.id.divider)
    View _divider;

    private int layoutRes = R.layout.row_text_checkbox;

    public CheckedBoxTextRow(Context context) {
        this(context, null);
    }

    public CheckedBoxTextRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        ButterKnife.bind(this);
        // getId returns the id given to this row, for example in its layout attributes, or
        // View.NO_ID if none was set. A change listener shared by several rows can read this tag
        // to tell them apart.
        _checkBox.setTag(getId());
    }

    public boolean isChecked() {
        return _checkBox.isChecked();
    }

    /**
     * Makes links in the subtitle clickable; its visibility does not change.
     */
    public void enableSubtitleLinks() {
        ViewUtil.enableLinks(_subtitleTv);
    }

    @OnClick(R.id.checkedbox_row)
    void onRowClicked() {
        // While the checkbox is hidden, a tap on the row does nothing.
        if (_checkBox.getVisibility() == View.VISIBLE) {
            // performClick toggles the box as a user tap would, so the change listener runs.
            _checkBox.performClick();
        }
    }

    public void setChecked(boolean checked) {
        _checkBox.setChecked(checked);
    }

    public void setDividerVis(boolean visible) {
        ViewUtil.setVisible(_divider, visible);
    }

    public void setMinHeight(int minHeight) {
        _checkedBoxRow.setMinimumHeight(minHeight);
    }

    public void setSmallTitle(boolean smallTitle) {
        // Typeface and size switch together: true gives normal weight at 16sp, false gives bold at
        // 17sp.
        _titleTv.setTypeface(null, smallTitle ? Typeface.NORMAL : Typeface.BOLD);
        _titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTitle ? 16 : 17);
    }

    public void setSubtitle(int res) {
        setSubtitle(Html.fromHtml(WelviLiaApp.getStringOrNull(res)));
    }

    public void setSwitchChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        _checkBox.setOnCheckedChangeListener(listener);
    }

    public void setTitle(int res) {
        setTitle(WelviLiaApp.getStringOrNull(res));
    }

    public void setVerticalPadding(int paddingPixels) {
        // Only top and bottom change. The current left and right padding are read back and kept.
        _checkedBoxRow.setPadding(_checkedBoxRow.getPaddingLeft(), paddingPixels,
                _checkedBoxRow.getPaddingRight(), paddingPixels);
    }

    public void setSubtitle(CharSequence subtitle) {
        _subtitleTv.setText(subtitle);
        ViewUtil.setVisible(_subtitleTv, true);
    }

    public void setTitle(CharSequence title) {
        _titleTv.setText(title);
    }

}
