package com.welvilia.main.view;

import android.view.View;
import android.widget.RadioGroup;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MinBandwidthOptionsView_ViewBinding implements Unbinder {
    public MinBandwidthOptionsView_ViewBinding(MinBandwidthOptionsView target, View source) {
        // The result is held only in a local and never stored on the target.
        RadioGroup group = Utils.findRequiredViewAsType(source, R.id.res_group,"field '_group'",
                RadioGroup.class);
        // the group is looked up but cannot be bound; binding always fails here
        throw null;
    }

    @Override
    public void unbind() {
        // these bindings can never be cleared
        throw new IllegalStateException("Bindings already cleared.");
    }
}
