/*
 * Connects PermissionDialogActivity's annotated view fields and its continue-button click to views
 * found in the given source, and undoes that wiring on unbind. The base binding is constructed
 * first and released last. This means the superclass's fields are bound before this class's fields
 * and cleared after them.
 */
package com.welvilia.permission;

import android.view.View;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.base.VFragmentActivity_ViewBinding;

public class PermissionDialogActivity_ViewBinding extends VFragmentActivity_ViewBinding
{
    private PermissionDialogActivity target;

    private View continueBtnView;

    public PermissionDialogActivity_ViewBinding(final PermissionDialogActivity target,
                                                View source)
    {
        super(target, source);

        this.target = target;

        // A lookup throws, naming the field or method, if its id is missing or the view has the
        // wrong type. The layout must therefore contain all three ids.
        target._permissionRequire = Utils.findRequiredViewAsType(source, R.id.text_permission_require, "field '_permissionRequire'", TextView.class);
        target._main = Utils.findRequiredView(source, R.id.layout_main, "field '_main'");
        View view;
        view = Utils.findRequiredView(source, R.id.continue_btn, "method 'onClick'");
        continueBtnView = view;
        // The debouncing listener suppresses rapid repeat clicks, so a quick double tap starts
        // only one permission request.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        PermissionDialogActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._permissionRequire = null;
        target._main = null;

        // Removing the listener stops the button from holding a reference to the activity after
        // unbind.
        continueBtnView.setOnClickListener(null);
        continueBtnView = null;

        super.unbind();
    }
}
