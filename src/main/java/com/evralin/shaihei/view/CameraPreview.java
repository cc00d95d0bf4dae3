/*
 * A SurfaceView that only keeps a reference to the camera passed to setCamera, storing live and
 * null values as given.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * The surface that shows a camera's preview; setCamera(null) lets go of the camera before it is released.
 */
public class CameraPreview extends SurfaceView {

    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
