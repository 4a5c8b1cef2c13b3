/*
 * ButterKnife binding for `TimeShowContainer`. The constructor finds the time and description
 * views in `source` as required views and assigns them to the target. `unbind` nulls both fields
 * and clears the target, so a second call throws `IllegalStateException`.
 */
package com.welvilia.remote;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeShowContainer_ViewBinding implements Unbinder {
    private TimeShowContainer target;

    public TimeShowContainer_ViewBinding(TimeShowContainer target, View source) {
        this.target = target;

        target._timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field '_timeTv'", TextView.class);
        target._descTv = Utils.findRequiredViewAsType(source, R.id.desc, "field '_descTv'", TextView.class);
    }

    @Override
    public void unbind() {
        TimeShowContainer target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._timeTv = null;
        target._descTv = null;
    }
}
