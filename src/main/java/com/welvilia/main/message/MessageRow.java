package com.welvilia.main.message;

import com.welvilia.base.WelviLiaApp;

import app.welvilia.R;

/**
 * Texts of a row of the alarm message list.
 */
public class MessageRow {

    /**
     * The title of an alarm, with one %s for the sender's nickname.
     */
    public static String getNickTemp() {
        return WelviLiaApp.getStringOrNull(R.string.message_from);
    }
}
