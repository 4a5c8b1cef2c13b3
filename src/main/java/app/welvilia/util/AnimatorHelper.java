package app.welvilia.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Builds the app's view animations.
 */
public class AnimatorHelper {

    /**
     * Animates the view's float property from one value to another, eased along a quadratic curve
     * through the control point (controlX, controlY).
     */
    public static ObjectAnimator createSmoothAnimator(View view, String property, float from, float to,
                                                     float controlX, float controlY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setInterpolator(new PathInterpolator(controlX, controlY));
        return animator;
    }
}
