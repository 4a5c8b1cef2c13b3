package com.welvilia.main.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilia.base.WelviLiaApp;
import com.welvilia.model.Message;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import alarm.AlarmController;
import app.welvilia.R;
import app.welvilia.util.DateFormats;

/**
 * A row of the alarm message list: who sent the alarm, what it was and when.
 */
public class MessageRow extends LinearLayout {

    public MessageRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static MessageRow inflate(Context context, ViewGroup parent) {
        return (MessageRow) LayoutInflater.from(context).inflate(R.layout.row_message, parent, false);
    }

    void bind(Message message) {
        ((TextView) findViewById(R.id.title_tv)).setText(String.format(Locale.US, getTitleFormat(), message.getNickname()));
        ((TextView) findViewById(R.id.subtitle_tv)).setText(AlarmController.describeAlarm(message.getType(), message.getText()));
        Date date = DateFormats.parseStamp(message.getTime());
        ((TextView) findViewById(R.id.time_tv)).setText(date == null ? message.getTime() : DateFormat.getDateTimeInstance().format(date));
    }

    /**
     * The title of an alarm, with one %s for the sender's nickname.
     */
    public static String getTitleFormat() {
        return WelviLiaApp.getStringOrNull(R.string.message_from);
    }
}
