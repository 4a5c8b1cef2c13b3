package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Creates the views the native engine renders video into; Rotate turns the latest one.
 */
public class ViERenderer {
    private static SurfaceView renderer;

    public static SurfaceView CreateRenderer(Context context) {
        renderer = new SurfaceView(context);
        return renderer;
    }

    /**
     * A quarter turn clockwise; four calls bring the view back upright.
     */
    public static void Rotate() {
        if (renderer != null) {
            renderer.setRotation((renderer.getRotation() + 90) % 360);
        }
    }
}
