/*
 * Read-only row showing a time in `MM/dd/yyyy HH:mm` and a description. The two-argument
 * constructor delegates to the three-argument one, so `initView` inflates `layout_time_show` and
 * binds `_timeTv` and `_descTv` exactly once. Setters only write text.
 */
package com.welvilia.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeShowContainer extends LinearLayout {

    @BindView(R.id.time)
    TextView _timeTv;

    @BindView(R.id.desc)
    TextView _descTv;

    /**
     * A separate static formatter with the same pattern as `TimeSettingContainer`; it is shared by
     * all instances of this class.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    public TimeShowContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setBackgroundResource(R.drawable.bg_corner_sm);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_time_show, this, true);
        ButterKnife.bind(this);
    }

    public void setDesc(int resId) {
        _descTv.setText(resId);
    }

    public void setTime(String time) {
        _timeTv.setText(time);
    }

    public TimeShowContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setDesc(String desc) {
        _descTv.setText(desc);
    }

    /**
     * `date` must not be null.
     */
    public void setTime(Date date) {
        _timeTv.setText(dateFormat.format(date));
    }
}
