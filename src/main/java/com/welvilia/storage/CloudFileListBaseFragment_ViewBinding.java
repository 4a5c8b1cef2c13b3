/*
 * Binder that finds each of five views by id in the source view and assigns it to the matching
 * fragment field. unbind nulls those fields again and can run only once.
 */
package com.welvilia.storage;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvilia.ui.EmptyView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class CloudFileListBaseFragment_ViewBinding implements Unbinder {
    private CloudFileListBaseFragment target;

    public CloudFileListBaseFragment_ViewBinding(CloudFileListBaseFragment target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or of another type, and the message names the
        // field.
        target._recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field '_recyclerView'", RecyclerView.class);
        target._multiBar = Utils.findRequiredViewAsType(source, R.id.multi_actionbar, "field '_multiBar'", MultiSelectionBar.class);
        target._cloudSyncView = Utils.findRequiredViewAsType(source, R.id.text_cloud_sync, "field '_cloudSyncView'", TextView.class);
        target._ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field '_ptrFrameLayout'", PtrClassicFrameLayout.class);
        target._emptyVw = Utils.findRequiredViewAsType(source, R.id.empty_vw, "field '_emptyVw'", EmptyView.class);
    }

    @Override
    public void unbind() {
        CloudFileListBaseFragment target = this.target;
        // A second unbind throws instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._recyclerView = null;
        target._multiBar = null;
        target._cloudSyncView = null;
        target._ptrFrameLayout = null;
        target._emptyVw = null;
    }
}
