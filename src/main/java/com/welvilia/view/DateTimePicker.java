package com.welvilia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import app.welvilia.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.Date;

/**
 * Suppressed for the Date constructor and the TimePicker hour/minute accessors used below.
 */
@SuppressWarnings("deprecation")
public class DateTimePicker extends LinearLayout {
    private Calendar calendar;
    private DateTimeListener dateTimeListener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starts at the current time until setDate is called.
        calendar = Calendar.getInstance();
        init();
    }

    @BindView(R.id.date_picker)
    DatePicker _datePicker;
    @BindView(R.id.time_picker)
    TimePicker _timePicker;

    private void init() {
        LinearLayout.inflate(getContext(), R.layout.layout_date_time_picker, this);
        ButterKnife.bind(this);

        updateDatePicker();
        updateTimePicker();
    }

    private void updateDatePicker() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calling init again replaces the date listener, so setDate can rebuild both pickers
        // safely.
        _datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (dateTimeListener != null)
                    dateTimeListener.onDateTimeChanged(new Date(year - 1900, monthOfYear, dayOfMonth,
                            _timePicker.getCurrentHour(), _timePicker.getCurrentMinute()));
            }
        });
    }

    private void updateTimePicker() {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Uses 24-hour mode so HOUR_OF_DAY, in the range 0 to 23, can be set directly.
        _timePicker.setIs24HourView(true);
        _timePicker.setCurrentHour(hour);
        _timePicker.setCurrentMinute(minute);

        _timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Combines the new time with the date currently shown in the date picker, in the
                // same year-1900 form.
                if (dateTimeListener != null)
                    dateTimeListener.onDateTimeChanged(new Date(
                            _datePicker.getYear() - 1900,
                            _datePicker.getMonth(),
                            _datePicker.getDayOfMonth(),
                            hourOfDay,
                            minute));
            }
        });
    }

    /**
     * Reloads both pickers from the given date; setting the pickers may fire the listener if it is
     * already attached.
     */
    public void setDate(Date date) {
        calendar.setTime(date);
        updateDatePicker();
        updateTimePicker();
    }

    public void setDateTimeListener(DateTimeListener listener) {
        this.dateTimeListener = listener;
    }

    public interface DateTimeListener {
        void onDateTimeChanged(Date date);
    }
}
