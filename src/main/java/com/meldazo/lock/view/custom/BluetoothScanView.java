/*
 * Draws a circular Bluetooth scanning indicator: a thin outer ring, a filled inner disc, a centred
 * icon and a 300-degree arc, plus a small dot that orbits the centre while a scan runs. startScan
 * posts rotateTask on the view's Handler. That task advances the angle, invalidates and reposts
 * itself every 15 ms until stopScan removes it and resets the angle. Sizes come from unit, set in
 * onMeasure, and from radius and the two bounds rectangles, set in onSizeChanged. onDraw reads all
 * of them, so it relies on measure and size change having run first.
 */
package com.meldazo.lock.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.meldazo.lock.R;
import com.meldazo.lock.util.ByteUtil;

public class BluetoothScanView extends View {

    private Context context;
    private Paint arcPaint;

    private Paint innerCirclePaint;
    private Paint smallCirclePaint;


    private float radius;             // Radius of the circle.

    private float centerX;            // Horizontal center of the circle.
    private float centerY;            // Vertical center of the circle.
    private float contentWidth;       // Width of the content.
    private float contentHeight;      // Height of the content.

    /**
     * Static, so one value is shared by every instance of this view, and each onMeasure call
     * overwrites it.
     */
    private static int unit = 0;
    /**
     * Fixed pixel width of the outer ring; unlike the arc, it does not scale with the view.
     */
    private static float strokeWidth = 2;
    private RectF arcBounds;
    private RectF iconBounds;
    private Bitmap icon;
    private Paint iconPaint;
    private Paint dotPaint;
    private float dotX;
    private float dotY;
    private PorterDuffColorFilter tintFilter;

    public BluetoothScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context);


    }

    private void initPaints(Context context) {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.primary));

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setStyle(Paint.Style.STROKE);
        innerCirclePaint.setStrokeWidth(strokeWidth);
        innerCirclePaint.setColor(ContextCompat.getColor(context, R.color.circle_in));

        smallCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        smallCirclePaint.setColor(ContextCompat.getColor(context, R.color.circle_small));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.primary));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // SRC_IN keeps the bitmap's alpha but replaces its colours, so the icon's shape is painted
        // in the primary colour while scanning.
        tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.primary), PorterDuff.Mode.SRC_IN);

        iconPaint.setColorFilter(tintFilter);
        iconPaint.setFilterBitmap(true);

        icon = ByteUtil.drawableToBitmap(context, R.drawable.ic_bluetooth);
    }

    /**
     * Bound to the looper of the thread that constructs the view; the rotation task and its
     * invalidate calls run there.
     */
    Handler handler = new Handler();

    public void startScan() {
        scanning = true;
        startTime = SystemClock.uptimeMillis();
        // Removing first means repeated startScan calls keep a single loop instead of stacking
        // several that would each add 0.12 per tick.
        handler.removeCallbacks(rotateTask);
        handler.post(rotateTask);
    }

    public boolean isScanning() {
        return scanning;
    }

    public void stopScan() {
        scanning = false;
        // Puts the dot back at its start angle so the next scan begins from the same place.
        angle = 2.79253;
        handler.removeCallbacks(rotateTask);
        // Redraws once so the dot disappears and the arc switches to the idle colour.
        invalidate();
    }

    private boolean scanning = false;
    // Start angle of the rotating dot, in radians.
    private double angle = 2.79253;

    Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // 0.12 radians every 15 ms is about 8 radians, a little over one turn, per second; the
            // angle grows without wrapping because cos and sin accept any value.
            angle += 0.12;
            invalidate();
            // Reposts itself, so the loop ends only when stopScan or startScan removes it.
            handler.postDelayed(this, 15);
        }
    };

    long startTime;

    @Override
    protected void onDraw(Canvas canvas) {
        // Arc thickness follows unit: a 450-pixel view gives unit 10 and a 10-pixel arc.
        arcPaint.setStrokeWidth(unit);

        canvas.drawCircle(centerX, centerY, radius - unit, innerCirclePaint);
        // Disc radius is five sixths of the ring: with radius 225 and unit 10, the ring is 215 and
        // the disc about 179.
        canvas.drawCircle(centerX, centerY, 5 * (radius - unit)/6, smallCirclePaint);

        if (isScanning()) {
            arcPaint.setColor(ContextCompat.getColor(context, R.color.primary));


            // The dot orbits at two thirds of the ring radius; at the start angle 2.79253 (about
            // 160 degrees, clockwise from the positive x axis since y grows downward) it sits left
            // of centre and slightly below.
            dotX = (float) (centerX + (radius - unit) * (2f / 3) * Math.cos(angle));
            dotY = (float) (centerY + (radius - unit) * (2f / 3) * Math.sin(angle));

            iconPaint.setColorFilter(tintFilter);

            // Integer division: unit 10 gives a dot radius of 8, and any unit below 2 gives 0, so
            // the dot vanishes on very small views.
            canvas.drawCircle(dotX, dotY , 4 * unit / 5, dotPaint);

        } else {
            // Without the tint filter, the icon is drawn in its own colours when idle.
            iconPaint.setColorFilter(null);
            arcPaint.setColor(ContextCompat.getColor(context, R.color.text_content));
        }
        canvas.drawBitmap(icon, null, iconBounds, iconPaint);

        // Starting at -130 degrees and sweeping 300 ends at 170, leaving a 60-degree gap on the
        // left, centred at 200 degrees.
        canvas.drawArc(arcBounds, -130f, 300f, false, arcPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();
        // unit is the smaller measured side over 45 in whole pixels, so 450x600 gives 10 and sides
        // under 45 give 0.
        unit = Math.min(desiredWidth, desiredHeight)/45;
        int size = Math.min(desiredWidth, desiredHeight);
        // Forces a square of the smaller side, so 450x600 becomes 450x450.
        setMeasuredDimension(size, size);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calculate the radius from the width and height.
        float paddingWidth = getPaddingLeft() + getPaddingRight();
        float paddingHeight = getPaddingTop() + getPaddingBottom();
        contentWidth = w - paddingWidth;
        contentHeight = h - paddingHeight;
        // Radius uses the padded content area while the centre uses the full size, so padding
        // shrinks the circle but does not shift it.
        radius = Math.min(contentWidth, contentHeight) / 2f;
        // w and h are ints, so an odd width rounds the centre down, e.g. 451 gives 225.
        centerX = w/2;
        centerY = h/2;
        arcBounds = new RectF(centerX - (radius - unit), centerY - (radius - unit), centerX + (radius - unit), centerY + (radius - unit));
        // The icon fills a square extending a quarter of the ring radius each way from the centre,
        // 53.75 pixels for a ring of 215.
        iconBounds = new RectF(centerX - (radius - unit) * 1/4f, centerY - (radius - unit) * 1/4f, centerX + (radius - unit) * 1/4f, centerY + (radius - unit) * 1/4f);
    }
}
