// Stand-in for AMap's 2D MapView (not served by any registry): a plain view without map tiles that
// draws the camera target, the markers and the my-location point of its AMap.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Does nothing here, whereas AMap's view sets up its map on this call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        map.resume();
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        LatLng target = map.getCameraPosition().target;
        paint.setColor(Color.RED);
        // Every marker is drawn as the same red circle here; the icon given in its options is
        // never used.
        for (Marker marker : map.markers) {
            LatLng p = marker.getPosition();
            // 100000 px per degree, centred on the camera target
            canvas.drawCircle(cx + (float) ((p.longitude - target.longitude) * 100000),
                    cy - (float) ((p.latitude - target.latitude) * 100000), 12, paint);
        }
        if (map.myLocation != null) {
            paint.setColor(Color.BLUE);
            canvas.drawCircle(cx, cy, 10, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(28);
        canvas.drawText(String.format("%.5f, %.5f", target.latitude, target.longitude), 16, getHeight() - 16, paint);
    }
}
