/*
 * Exposes the alarm type labels from two string-array resources; alarmTypes is built once, when
 * the class loads, from the newer array, so app resources must already be set.
 */
package com.welvilia.base;

import app.welvilia.R;

import java.util.Arrays;
import java.util.List;

public class AlarmTypes {
    public static final List<String> alarmTypes = Arrays.asList(getNewAlarmTypeArray());

    public static final String[] getAlarmTypeArray() {
        return WelviLiaApp.getAppResources().getStringArray(R.array.alarmtype_array);
    }

    public static final String[] getNewAlarmTypeArray() {
        return WelviLiaApp.getAppResources().getStringArray(R.array.new_alarm_type_array);
    }
}
