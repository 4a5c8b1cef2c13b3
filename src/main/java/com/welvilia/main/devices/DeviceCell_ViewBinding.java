/*
 * Looks up each of DeviceCell's nine bound views in the source view by id, with a type check, and
 * stores them in the cell's fields. unbind nulls all nine and the target. No click listeners are
 * set here, so unbind has nothing more to release, and there is no parent binding to chain to.
 */
package com.welvilia.main.devices;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceCell_ViewBinding implements Unbinder {
    private DeviceCell target;

    public DeviceCell_ViewBinding(DeviceCell target, View source) {
        this.target = target;
        // Each lookup fails at once if the view is missing or of another type, and the message
        // names the field.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.subtitleTv = Utils.findRequiredViewAsType(source, R.id.subtitle_tv, "field 'subtitleTv'", TextView.class);
        target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", DeviceSlider.class);
        target.lock = Utils.findRequiredViewAsType(source, R.id.lock, "field 'lock'", ImageView.class);
        target.offlineTv = Utils.findRequiredViewAsType(source, R.id.offlineTv, "field 'offlineTv'", TextView.class);
        target.imgNetwork = Utils.findRequiredViewAsType(source, R.id.img_network, "field 'imgNetwork'", ImageView.class);
        target.imgBattery = Utils.findRequiredViewAsType(source, R.id.img_battery, "field 'imgBattery'", ImageView.class);
        target.imgDetection = Utils.findRequiredViewAsType(source, R.id.img_detection, "field 'imgDetection'", ImageView.class);
    }

    @Override
    public void unbind() {
        DeviceCell target = this.target;
        if (target == null) {
            // A second unbind ends up here, since the first one nulls target.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.container = null;
            target.titleTv = null;
            target.subtitleTv = null;
            target.slider = null;
            target.lock = null;
            target.offlineTv = null;
            target.imgNetwork = null;
            target.imgBattery = null;
            target.imgDetection = null;
        }
    }
}
