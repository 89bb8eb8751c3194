// Part of the Google Maps stand-in: the view of SupportMapFragment. Draws one dot per marker, placed
// by Web Mercator around the camera target, holds the open info window above its marker, and turns
// a tap into a click on the nearest marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MapCanvas extends FrameLayout {

    GoogleMap map;
    private View infoWindow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    MapCanvas(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xFFE3EEDC);
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Screen position of a point; the world is 256 dp wide at zoom 0, doubling per zoom step. */
    private float[] project(LatLng point) {
        double scale = 256 * density * Math.pow(2, map.zoom);
        LatLng target = map.cameraTarget;
        return new float[]{
                (float) ((worldX(point.longitude) - worldX(target.longitude)) * scale + getWidth() / 2f),
                (float) ((worldY(point.latitude) - worldY(target.latitude)) * scale + getHeight() / 2f)};
    }

    private float dotRadius() {
        return 8 * density;
    }

    void setInfoWindow(View view) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = view;
        if (view != null) addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && map.infoWindowMarker != null) {
            float[] point = project(map.infoWindowMarker.getPosition());
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            int windowLeft = Math.round(point[0] - width / 2f);
            int windowBottom = Math.round(point[1] - dotRadius());
            infoWindow.layout(windowLeft, windowBottom - height, windowLeft + width, windowBottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            float[] point = project(marker.getPosition());
            // The marker whose window is open is dark red, the others red.
            paint.setColor(marker == map.infoWindowMarker ? 0xFF8B0000 : Color.RED);
            canvas.drawCircle(point[0], point[1], dotRadius(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Marker nearest = null;
            double nearestDistance = 32 * density;
            for (Marker marker : map.markers) {
                float[] point = project(marker.getPosition());
                double distance = Math.hypot(point[0] - event.getX(), point[1] - event.getY());
                if (distance <= nearestDistance) {
                    nearest = marker;
                    nearestDistance = distance;
                }
            }
            performClick();
            map.onTap(nearest);
            invalidate();
        }
        return true;
    }
}
