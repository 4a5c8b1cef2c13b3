/*
 * Binds the res_group RadioGroup into the target's _group field and clears that field on unbind,
 * which may run only once.
 */
package com.welvilia.main.view;

import android.view.View;
import android.widget.RadioGroup;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MinBandwidthOptionsView_ViewBinding implements Unbinder {
    private MinBandwidthOptionsView target;

    public MinBandwidthOptionsView_ViewBinding(MinBandwidthOptionsView target, View source) {
        this.target = target;

        // Throws if res_group is missing from source or is not a RadioGroup.
        target._group = Utils.findRequiredViewAsType(source, R.id.res_group,"field '_group'",
                RadioGroup.class);
    }

    @Override
    public void unbind() {
        MinBandwidthOptionsView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target._group = null;
    }
}
