/*
 * Assigns PermissionRequireDialog's three view fields from the inflated view and clears them on
 * unbind. No click listener is attached here, because the dialog sets its own on the continue
 * button in onViewCreated.
 */
package com.welvilia.permission;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PermissionRequireDialog_ViewBinding implements Unbinder
{
    private PermissionRequireDialog target;

    public PermissionRequireDialog_ViewBinding(PermissionRequireDialog target, View source)
    {
        this.target = target;

        // Each lookup throws if its id is missing or the view is not of the expected type.
        target._lineStorage = Utils.findRequiredViewAsType(source, R.id.line_storage,
                "field '_lineStorage'", ViewGroup.class);
        target._permissionRequire = Utils.findRequiredViewAsType(source,
                R.id.text_permission_require, "field '_permissionRequire'", TextView.class);
        target._continueBtn = Utils.findRequiredViewAsType(source, R.id.continue_btn,
                "field '_continueBtn'", TextView.class);
    }

    @Override
    public void unbind()
    {
        PermissionRequireDialog target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._lineStorage = null;
        target._permissionRequire = null;
        target._continueBtn = null;
    }
}
