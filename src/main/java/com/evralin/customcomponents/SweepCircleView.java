package com.evralin.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws a thin ring around the view centre, stroked with a sweep gradient from black to white that
 * is built once and reused on later draws.
 */
public class SweepCircleView extends ImageView {
	private final Context context;
    private final Paint paint;
    private SweepGradient gradient;
 
    public SweepCircleView(Context context) {
        this(context, null);
    }
 
    public SweepCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }
 
    @Override
    public void onDraw(Canvas canvas) {
        final int centreX = getWidth() / 2;
        final int centreY = getHeight() / 2;
        // Width/4.5 is already in pixels, so a 450 px view gets a 100 px radius at any density.
        final int radius = (int) (getWidth() / 4.5f);
        // At density 1.5 the 2 dp stroke is int(2 * 1.5 + 0.5) = 3 px.
        final int ringWidth = dpToPx(context, 2);
        paint.setStrokeWidth(ringWidth);
 
        // The gradient centre is fixed from the size seen on the first draw.
        if (gradient == null) {
            int curColor=Color.BLACK;
            int color0,color1;
            color0=curColor;
            // 0xFF000000 | 0x0FFFFFFF yields 0xFFFFFFFF, opaque white.
            color1=curColor|0xFFFFFFF;
            gradient = new SweepGradient(centreX, centreY, color0, color1);
        }
        paint.setShader(gradient);
 
        // A stroke is centred on its path, so adding half the ring width keeps its inner edge at
        // radius + 1. For a 450 px view at density 2 this gives radius 103, spanning 101 to 105
        // px.
        canvas.drawCircle(centreX, centreY, radius+1 + ringWidth / 2, paint);
    }
 
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
