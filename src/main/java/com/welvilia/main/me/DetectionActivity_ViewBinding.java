/*
 * Wires DetectionActivity's annotated fields and click handlers to views under the given source
 * view, using ButterKnife's Utils lookups, which throw when a required id is missing or has the
 * wrong type. The two camera radios and the camera container get debouncing click listeners
 * calling onRadioButtonClicked and onCameraClicked; the other fields are plain lookups. Views
 * carrying listeners are kept in fields so unbind can detach them. The superclass binding is built
 * first and released last.
 */
package com.welvilia.main.me;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.welvilia.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvilia.base.VFragmentActivity_ViewBinding;
import com.welvilia.remote.ControlContainer;
import com.welvilia.view.ObservableFrameLayout;

public class DetectionActivity_ViewBinding extends VFragmentActivity_ViewBinding {
    /**
     * Held only until unbind; a null target marks the binding as cleared.
     */
    private DetectionActivity target;

    /**
     * Views carrying this binding's click listeners, kept only so unbind can remove them.
     */
    private View viewFrontRb;
    private View viewCameraContainer;
    private View viewBackRb;
    public DetectionActivity_ViewBinding(DetectionActivity target,
                                         View source) {
        super(target, source);

        this.target = target;

        target._motionDetection = Utils.findRequiredViewAsType(source,
                R.id.control_motion_detection, "field '_motionDetection'", ControlContainer.class);
        target._soundDetection = Utils.findRequiredViewAsType(source,
                R.id.control_sound_detection, "field '_soundDetection'", ControlContainer.class);
        target._controlContainer = Utils.findRequiredView(source,
                R.id.control_container, "field '_controlContainer'");
        target._tapTv = Utils.findRequiredViewAsType(source,
                R.id.tap_tv, "field '_tapTv'", TextView.class);
        target._cameraTv = Utils.findRequiredViewAsType(source,
                R.id.camera_title, "field '_cameraTv'", TextView.class);

        View view;
        // The description names both the field and the handler, so a failed lookup reports both.
        view = Utils.findRequiredView(source, R.id.front_rb, "field '_frontCb' and method 'onRadioButtonClicked'");
        target._frontCb = Utils.castView(view, R.id.front_rb, "field '_frontCb'", RadioButton.class);
        viewFrontRb = view;
        // The debouncing listener ignores repeated clicks in quick succession; for the container
        // this adds to the one-second block that onCameraClicked sets.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRadioButtonClicked(v);
            }
        });

        view = Utils.findRequiredView(source,
                R.id.back_rb, "field '_backCb' and method 'onRadioButtonClicked'");
        target._backCb = Utils.castView(view, R.id.back_rb, "field '_backCb'", RadioButton.class);
        viewBackRb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRadioButtonClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.camera_container, "field '_localContainer' and method 'onCameraClicked'");
        // The container is cast to ObservableFrameLayout because startLiveView and restartPreview
        // take that type.
        target._localContainer = Utils.castView(view, R.id.camera_container, "field '_localContainer'", ObservableFrameLayout.class);
        viewCameraContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCameraClicked();
            }
        });

        target._cameraIv = Utils.findRequiredView(source,
                R.id.camera_iv, "field '_cameraIv'");
    }

    @Override
    public void unbind() {
        DetectionActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._motionDetection = null;
        target._soundDetection = null;
        target._controlContainer = null;
        target._tapTv = null;
        target._cameraTv = null;
        target._frontCb = null;
        target._backCb = null;
        target._localContainer = null;
        target._cameraIv = null;

        // Detaching each listener drops its reference to the activity along with the view's.
        viewFrontRb.setOnClickListener(null);
        viewFrontRb = null;
        viewBackRb.setOnClickListener(null);
        viewBackRb = null;
        viewCameraContainer.setOnClickListener(null);
        viewCameraContainer = null;

        // Superclass bindings are released after this class's own.
        super.unbind();
    }
}
