/*
 * ButterKnife binding for `TimeSettingContainer`. The constructor finds the title and time views
 * in `source` as required views and assigns them to the target's fields. `unbind` nulls both
 * fields and clears the target, so a second call throws `IllegalStateException`.
 */
package com.welvilia.remote;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeSettingContainer_ViewBinding implements Unbinder {
    private TimeSettingContainer target;

    public TimeSettingContainer_ViewBinding(TimeSettingContainer target, View source) {
        this.target = target;

        target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'", TextView.class);
        target._timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field '_timeTv'", TextView.class);
    }

    @Override
    public void unbind() {
        TimeSettingContainer target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._title = null;
        target._timeTv = null;
    }
}
