/*
 * A vertical row view that inflates its own layout of an icon, a title, a switch and a loading
 * spinner. A tap on the row is passed to the switch while the switch is visible. Showing the
 * spinner hides the switch. setSwitchChecked shows the switch, sets its state without firing the
 * change listener, and hides the spinner. The switch's tag is set to this view's id, so a single
 * shared listener can tell rows apart.
 */
package com.welvilia.remote;

import android.content.Context;
import android.util.AttributeSet;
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

import app.welvilia.util.ViewUtil;

public class ControlContainer extends LinearLayout
{

    @BindView(R.id.toggle)
    SwitchButton _switch;
    @BindView(R.id.loading_pb)
    ProgressBar _loading;
    @BindView(R.id.icon)
    ImageView _iconIv;
    @BindView(R.id.title)
    TextView _title;
    @BindView(R.id.divider)
    View _divider;

    public ControlContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    private void initView()
    {
        setOrientation(LinearLayout.VERTICAL);
        // The rounded background is applied only when isLargeScreenCamera is false.
        if (!DeviceCapabilities.isLargeScreenCamera())
            setBackgroundResource(R.drawable.bg_corner_sm);
        // attachToRoot is true, so the layout's children are added straight into this LinearLayout
        // before binding looks them up.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_control_container, this, true);

        ButterKnife.bind(this);

        // getId returns the id from the XML attributes passed to the constructor; a row with no id
        // gives View.NO_ID.
        _switch.setTag(getId());
    }

    @OnClick(R.id.control)
    public void onRowClicked()
    {
        // performClick toggles the switch and so fires its change listener. While the switch is
        // hidden, row taps do nothing.
        if (_switch.getVisibility() == View.VISIBLE) _switch.performClick();
    }

    public void setLeftDrawable(int resource)
    {
        _iconIv.setImageResource(resource);
    }

    public void setLoadingVis(boolean visible)
    {
        ViewUtil.setVisible(_loading, visible);
        // Hiding the spinner does not bring the switch back; setSwitchChecked or setSwitchVis must
        // show it again.
        if (visible) ViewUtil.setVisible(_switch, false);
    }

    public void setSwitchChecked(boolean checked)
    {
        setSwitchVis(true);
        // The state is set without an event, so programmatic changes do not reach the change
        // listener, while user taps still do.
        _switch.setCheckedImmediatelyNoEvent(checked);
        setLoadingVis(false);
    }

    public void setSwitchClicked(CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
    {
        _switch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setSwitchVis(boolean visible)
    {
        ViewUtil.setVisible(_switch, visible);
    }

    public void setTitle(int resId)
    {
        _title.setText(resId);
    }

    public void setVerticalSpace(int verticalSpace)
    {
        // Applies the same value above and below, and keeps the existing horizontal padding.
        setPadding(getPaddingLeft(), verticalSpace, getPaddingRight(), verticalSpace);
    }

    public boolean getSwitchChecked()
    {
        return _switch.isChecked();
    }
}
