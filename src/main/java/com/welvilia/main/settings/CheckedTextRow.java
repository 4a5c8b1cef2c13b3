/*
 * A settings row with a switch, leading icon, plan icon, not-supported marker, edit button and
 * loading spinner. The trailing area is rebuilt from two stored flags, supported and
 * buyButtonVisible, together with the spinner's own visibility, through setSupported,
 * setBuyButtonVis and setLoadingVis. onRowClicked forwards a row tap to one of several handlers,
 * and the marker opens a dialog showing notSupportedText.
 */
package com.welvilia.main.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.welvilia.base.DeviceCapabilities;
import com.welvilia.base.WelviLiaApp;

import alert.DialogBuilder;

import app.welvilia.util.DialogFactory;
import app.welvilia.util.ViewUtil;

public class CheckedTextRow extends LinearLayout {

    @BindView(R.id.icon)
    ImageView _iconIv;

    @BindView(R.id.checkedbox_row)
    LinearLayout _checkedBoxRow;

    @BindView(R.id.title_area)
    LinearLayout _titleArea;

    @BindView(R.id.title_tv)
    TextView _titleTv;

    @BindView(R.id.subtitle_tv)
    TextView _subtitleTv;

    @BindView(R.id.checkbox)
    SwitchButton _checkBox;

    @BindView(R.id.plan_icon)
    ImageView _planIcon;

    @BindView(R.id.not_support_btn)
    ImageView _notSupportBt;

    @BindView(R.id.edit_btn)
    ImageView _editBtn;

    @BindView(R.id.divider)
    View _divider;

    @BindView(R.id.loading_pb)
    ProgressBar _loading;

    /**
     * Starts as the update_remote string resolved in the constructor. After setNotSupportedText,
     * the next marker dialog uses the new text.
     */
    private String notSupportedText;

    /**
     * Read by onRowClicked and reapplied by setLoadingVis when the spinner hides. Change it
     * through setSupported so the marker and switch stay in step.
     */
    private boolean supported = true;

    private int layoutRes = R.layout.row_checkbox;

    /**
     * Holds the last setBuyButtonVis value so setSupported(true) can bring back either the plan
     * icon or the switch.
     */
    private boolean buyButtonVisible;

    /**
     * onRowClicked checks this only after the switch, so a visible switch still toggles while the
     * user is offline.
     */
    private boolean userOnline = true;

    public CheckedTextRow(final Context context, AttributeSet attrs) {
        super(context, attrs);
        notSupportedText = WelviLiaApp.getStringOrNull(R.string.update_remote);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        ButterKnife.bind(this);
        // The tag is the row's own id, so a shared change listener can tell which row's switch
        // fired.
        _checkBox.setTag(getId());
    }

    /**
     * Package-private so onRowClicked can call it. It shows a cancelable dialog with the offline
     * message parsed as HTML and a single OK button whose handler is null.
     */
    void showRemoteOfflineDialog() {
        DialogBuilder builder = DialogFactory.createCancelableDialog(getContext());
        builder.setHtmlMessage(WelviLiaApp.getStringOrNull(R.string.remote_device_offline));
        builder.adjustTopMargin();
        builder.setPositiveButtonRes(R.string.ok, null);
        builder.show();
    }

    public void showIcon() {
        _iconIv.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.not_support_btn})
    void onNotSupportClicked() {
        DialogBuilder builder = DialogFactory.createCancelableDialog(getContext());
        builder.setHtmlMessage(notSupportedText);
        builder.adjustTopMargin();
        builder.setPositiveButtonRes(R.string.ok, null);
        builder.show();
    }

    // Forwards a row tap to the first control that can handle it
    @OnClick(R.id.checkedbox_row)
    public void onRowClicked(View view) {
        // Example: the row is supported and online, the switch is hidden, the row has no click
        // listeners and the edit button is visible. The tap then goes to the edit button. With the
        // edit button hidden as well, it falls through to onBuyClicked.
        if (_checkBox.getVisibility() == View.VISIBLE) {
            _checkBox.performClick();
        } else if (!userOnline) {
            showRemoteOfflineDialog();
        } else if (!supported) {
            onNotSupportClicked();
        } else if (hasOnClickListeners() && !DeviceCapabilities.isOverrideDisabled()) {
            performClick();
        } else if (_editBtn.getVisibility() == View.VISIBLE){
            _editBtn.performClick();
        } else {
            onBuyClicked(view);
        }
    }

    @OnClick(R.id.plan_icon)
    void onBuyClicked(View view) {
    }

    /**
     * Showing the plan icon hides the switch, and the reverse. The value is stored so setSupported
     * can reapply it later.
     */
    public void setBuyButtonVis(boolean visible){
        buyButtonVisible = visible;
        ViewUtil.setVisible(_planIcon, visible);
        ViewUtil.setVisible(_checkBox, !visible);
    }

    public void setChecked(boolean checked) {
        // Updates the switch without firing its change listener, so setting state from outside
        // does not trigger a listener reaction. It also hides the loading spinner, which brings
        // back what the spinner hid.
        _checkBox.setCheckedImmediatelyNoEvent(checked);
        setLoadingVis(false);
    }

    public void setDividerVis(boolean visible) {
        ViewUtil.setVisible(_divider, visible);
    }

    public void setEditBtnClickable(OnClickListener listener){
        _editBtn.setOnClickListener(listener);
    }

    public void setEditBtnImage(int res){
        _editBtn.setImageResource(res);
    }

    public void setEditBtnVis(boolean visible){
        ViewUtil.setVisible(_editBtn, visible);
    }

    public void setIcon(int res) {
        _iconIv.setImageResource(res);
        _iconIv.setVisibility(View.VISIBLE);
    }

    public void setLoadingVis(boolean visible) {
        // Read before the change, so the trailing views are restored only when the spinner goes
        // from shown to hidden. setChecked always passes false, but it rebuilds those views only
        // if the spinner was showing.
        boolean wasLoading = _loading.getVisibility() == View.VISIBLE;
        ViewUtil.setVisible(_loading, visible);

        // Showing the spinner hides the switch and the not-supported marker. Hiding it shows
        // again the switch (or buy icon) or the marker, as the supported state says.
        if (visible) {
            ViewUtil.setVisible(_notSupportBt, false);
            ViewUtil.setVisible(_checkBox, false);
        } else if (wasLoading) {
            // Passing the stored flag reruns its show and hide logic without changing it. For
            // example, with supported and buyButtonVisible false, the marker and plan icon stay
            // hidden and the switch reappears.
            setSupported(supported);
        }
    }

    public void setMinHeight(int minHeight) {
        _checkedBoxRow.setMinimumHeight(minHeight);
    }

    public void setNotSupportedText(String text) {
        notSupportedText = text;
    }

    public void setPlanIcon(int planIconId) {
        _planIcon.setImageResource(planIconId);
    }

    public void setRowBackgroundColor(int color) {
        _checkedBoxRow.setBackgroundColor(color);
    }

    /**
     * Sets the switch directly, regardless of the buy or supported state. A later setSupported or
     * setBuyButtonVis can undo it.
     */
    public void setShowToggle(boolean enable) {
        ViewUtil.setVisible(_checkBox, enable);
    }

    public void setSmallTitle(boolean smallTitle) {
        _titleTv.setTypeface(null, smallTitle ? Typeface.NORMAL : Typeface.BOLD);
        _titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTitle ? 16 : 17);
    }

    public void setSubtitle(int res) {
        setSubtitle(Html.fromHtml(WelviLiaApp.getStringOrNull(res)));
    }

    public void setSubtitle(CharSequence subtitle) {
        _subtitleTv.setText(subtitle);
        ViewUtil.setVisible(_subtitleTv, true);
    }

    public void setSubtitleMovementMethod(MovementMethod movementMethod) {
        _subtitleTv.setMovementMethod(movementMethod);
    }

    /**
     * When unsupported, the switch and plan icon are hidden and the marker is shown. When
     * supported, the marker is hidden and setBuyButtonVis is reapplied with the stored value, so
     * exactly one of switch or plan icon returns.
     */
    public void setSupported(boolean supported) {
        this.supported = supported;

        if (supported) {
            ViewUtil.setVisible(_notSupportBt, false);
            setBuyButtonVis(buyButtonVisible);
        } else {
            ViewUtil.setVisible(_checkBox, false);
            ViewUtil.setVisible(_planIcon, false);
            ViewUtil.setVisible(_notSupportBt, true);
        }
    }

    public void setSwitchChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        _checkBox.setOnCheckedChangeListener(listener);
    }

    public void setTitle(int res) {
        setTitle(WelviLiaApp.getStringOrNull(res));
    }

    public void setUserOnline(boolean online) {
        userOnline = online;
    }

    public void setTitle(CharSequence title) {
        _titleTv.setText(title);
    }

}
