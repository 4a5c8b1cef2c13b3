/*
 * Row with a title and a time text in `MM/dd/yyyy HH:mm`. Tapping the time opens a cancelable
 * dialog with a `DateTimePicker` seeded from the current text, and each picker change writes back
 * through `setTime(Date)`. The text view is the only place the value lives: `getTime` parses it
 * back and returns null when it does not match the pattern.
 */
package com.welvilia.remote;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvilia.view.DateTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.welvilia.util.AppLog;
import app.welvilia.util.DialogFactory;
import alert.DialogBuilder;

public class TimeSettingContainer extends LinearLayout {

    @BindView(R.id.title)
    TextView _title;

    @BindView(R.id.time)
    TextView _timeTv;

    /**
     * A single formatter shared by all instances; `SimpleDateFormat` is not thread-safe, so use it
     * from the main thread only.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    public TimeSettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.bg_corner_sm);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_time_setting, this, true);
        // Must follow `inflate`, because the binding looks up `R.id.title` and `R.id.time` among
        // the inflated children.
        ButterKnife.bind(this);

        _timeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

    }

    private void showTimePicker() {
        DialogBuilder builder = DialogFactory.createCancelableDialog(getContext());
        // Only dismisses; each picker change has already been written to the text, so closing the
        // dialog does not revert it.
        builder.setPositiveButtonRes(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DateTimePicker dateTimePicker = new DateTimePicker(getContext());
        dateTimePicker.setDateTimeListener(new DateTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeChanged(Date date) {
                setTime(date);
            }
        });
        try {
            // Text that cannot be parsed, such as empty text before any `setTime`, is skipped and
            // the picker keeps its own starting date.
            dateTimePicker.setDate(dateFormat.parse(_timeTv.getText().toString()));
        } catch (ParseException e) {
        }
        builder.setContent(dateTimePicker);
        builder.setCancelable(true);
        builder.show();
    }

    public Date getTime() {
        try {
            // On a parse failure, it logs and falls through to return null.
            return dateFormat.parse(_timeTv.getText().toString());
        } catch (ParseException e) {
            AppLog.analytics("TimeSettingContainer getTime error");
        }
        return null;
    }

    /**
     * Stored as given, without checking; `getTime` returns null for text that does not match
     * `MM/dd/yyyy HH:mm`.
     */
    public void setTime(String time) {
        _timeTv.setText(time);
    }

    public void setTitle(int resId) {
        _title.setText(resId);
    }

    /**
     * Formats like 03/07/2024 14:05; date must not be null.
     */
    public void setTime(Date date) {
        _timeTv.setText(dateFormat.format(date));
    }

    public void setTitle(String title) {
        _title.setText(title);
    }
}
