/*
 * Binds ControlContainer's five view fields, routes taps on the control view to onRowClicked, and
 * undoes both on unbind. Here the target is a view that binds itself with ButterKnife.bind(this),
 * so source is the container after its layout has been inflated into it.
 */
package com.welvilia.remote;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class ControlContainer_ViewBinding implements Unbinder
{
    private ControlContainer target;

    private View controlView;

    public ControlContainer_ViewBinding(final ControlContainer target, View source)
    {
        this.target = target;

        target._iconIv = Utils.findRequiredViewAsType(source, R.id.icon, "field '_iconIv'",
                ImageView.class);
        target._title = Utils.findRequiredViewAsType(source, R.id.title, "field '_title'",
                TextView.class);
        target._switch = Utils.findRequiredViewAsType(source, R.id.toggle, "field '_switch'",
                SwitchButton.class);
        target._loading = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field '_loading'",
                ProgressBar.class);
        target._divider = Utils.findRequiredView(source, R.id.divider, "field '_divider'");
        View view;
        // The click listener is attached to the view with id control inside the layout. It is kept
        // in a field so unbind can remove it.
        view = Utils.findRequiredView(source, R.id.control, "method 'onRowClicked'");
        controlView = view;
        // Debouncing suppresses repeated taps in quick succession, so a double tap toggles the
        // switch only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.onRowClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        ControlContainer target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._iconIv = null;
        target._title = null;
        target._switch = null;
        target._loading = null;
        target._divider = null;

        // Removing the listener releases the control view's reference to the container through
        // this binding.
        controlView.setOnClickListener(null);
        controlView = null;
    }
}
