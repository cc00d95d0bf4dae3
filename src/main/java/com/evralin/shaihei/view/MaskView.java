/*
 * A bare View subclass whose package-visible fields hold the scan overlay's state for other code
 * in this package. It adds no drawing or behaviour of its own beyond View's constructors.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scan overlay: a frame of frameSize pixels (frameRect) with a laser line (laserBitmap) that MaskScrollRunnable
 * moves down by laserOffset while running is set.
 */
public class MaskView extends View {

    boolean running;
    Bitmap laserBitmap;
    int laserOffset;
    int frameSize;
    Rect frameRect;

    public MaskView(Context context) {
        super(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
