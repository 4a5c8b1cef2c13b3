/*
 * Looks up the five row views that BaseConfigFragment declares, assigns them to its fields, and
 * sets them to null on unbind. It adds no listeners, because the fragment wires the rows itself in
 * setupRows.
 */
package com.welvilia.remote;

import android.view.View;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvilia.main.settings.CheckedTextRow;
import com.welvilia.view.MeListItem;

public class BaseConfigFragment_ViewBinding implements Unbinder
{
    private BaseConfigFragment target;

    public BaseConfigFragment_ViewBinding(BaseConfigFragment target, View source)
    {
        this.target = target;

        target._ring = Utils.findRequiredViewAsType(source, R.id.ring, "field '_ring'",
                MeListItem.class);
        target._motionDetection = Utils.findRequiredViewAsType(source,
                R.id.control_motion_detection, "field '_motionDetection'", MeListItem.class);
        target._soundDetection = Utils.findRequiredViewAsType(source,
                R.id.control_sound_detection, "field '_soundDetection'", MeListItem.class);
        target._screenOffCb = Utils.findRequiredViewAsType(source, R.id.screen_off_cb,
                "field '_screenOffCb'", CheckedTextRow.class);
        // This lookup is required even though BaseConfigFragment itself never configures the row,
        // so the layout must still contain that id.
        target._removeDevice = Utils.findRequiredViewAsType(source, R.id.remove_device,
                "field '_removeDevice'", CheckedTextRow.class);
    }

    @Override
    public void unbind()
    {
        BaseConfigFragment target = this.target;
        // Guards against a second unbind, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._ring = null;
        target._motionDetection = null;
        target._soundDetection = null;
        target._screenOffCb = null;
        target._removeDevice = null;
    }
}
