// Stand-in for Google Play services maps: the map's view. Fills its parent, draws a plain background,
// polylines and markers (as dots, with the title when the info window is shown); a one-finger drag
// scrolls the camera, a tap hits the topmost marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

final class MapView extends ViewGroup {
    private static final int BACKGROUND = 0xffe8e6e1;
    private static final int MARKER = 0xffd93025;
    private static final float DOT = 10f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;
    GoogleMap map;

    MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(32f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * No map tiles are drawn, and markers ignore their icon, rotation and anchor, unlike Play
     * services.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                double[] s = projection.toScreen(point);
                if (path.isEmpty()) path.moveTo((float) s[0], (float) s[1]);
                else path.lineTo((float) s[0], (float) s[1]);
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            double[] s = projection.toScreen(marker.getPosition());
            paint.setColor(MARKER);
            paint.setAlpha((int) (marker.getAlpha() * 255));
            canvas.drawCircle((float) s[0], (float) s[1], DOT, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), (float) s[0], (float) s[1] - 2 * DOT, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                // Only one-finger scrolling is handled; pinch zoom, tilt and rotate gestures do
                // nothing here whatever UiSettings says, unlike Play services.
                if (dragging && event.getPointerCount() == 1 && map.getUiSettings().isScrollGesturesEnabled()) {
                    map.moveCamera(CameraUpdateFactory.scrollBy(lastX - x, lastY - y));
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) map.tap(x, y);
                break;
        }
        return true;
    }
}
