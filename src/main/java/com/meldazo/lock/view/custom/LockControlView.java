/*
 * Draws a lock control whose look follows a LockState: an outer ring, a 300-degree arc, a
 * semicircular shackle above the ring, an inner disc, and either three loading dots or one
 * orbiting dot. setStatus is the entry point: it stores the state, starts or stops the two Handler
 * loops and invalidates. frameRunnable bumps frame every 200 ms to cycle the loading dots, and
 * angleRunnable moves the orbiting dot every 15 ms in a direction set by the state. onMeasure
 * makes the view taller than wide to leave room for the shackle, and onSizeChanged builds the
 * geometry that onDraw reads.
 */
package com.meldazo.lock.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.LockState;

public class LockControlView extends View {

    private Context context;
    private Paint arcPaint;


    private float radius;             // Radius of the circle.

    private float centerX;            // Horizontal center of the circle.
    private float centerY;            // Vertical center of the circle.
    private float contentWidth;       // Width of the content.
    private float contentHeight;      // Height of the content.

    /**
     * Each view's own, like dotSize. Both are set in onMeasure to the smaller side divided by 45.
     */
    private int unit = 0;
    private int dotSize = 0;
    /**
     * Fixed pixel width of the outer ring, shared by all instances.
     */
    private static float strokeWidth = 2;
    private RectF arcBounds;
    private Paint dotPaint;
    private float dotX;
    private float dotY;
    private Paint circleStrokePaint;
    private Paint circleFillPaint;
    private RectF lockBodyBounds;

    public LockControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context);


    }

    private void initPaints(Context context) {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(strokeWidth);
        circleStrokePaint.setColor(ContextCompat.getColor(context, R.color.circle_in));

        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circleFillPaint.setColor(ContextCompat.getColor(context, R.color.circle_small));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dot1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot1Paint.setStyle(Paint.Style.FILL);
        dot1Paint.setAntiAlias(true);
        dot2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot2Paint.setStyle(Paint.Style.FILL);
        dot2Paint.setAntiAlias(true);
        dot3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot3Paint.setStyle(Paint.Style.FILL);
        dot3Paint.setAntiAlias(true);


    }

    Handler handler = new Handler();

    /**
     * Starts as DISCONNECT, so a fresh view shows the ring, arc and shackle in the disabled
     * colour, with no dot and no animation running.
     */
    private LockState status = LockState.DISCONNECT;


    private void startAngleAnimation() {
        // Removing before posting keeps a single loop when the state switches between LOCKING and
        // UNLOCKING.
        handler.removeCallbacks(angleRunnable);
        handler.post(angleRunnable);
    }

    private void startLoadingAnimation() {
        handler.removeCallbacks(frameRunnable);
        handler.post(frameRunnable);
    }

    public void stopAngleAnimation() {
        // Returns the dot to its start angle, so settled states draw it at the same spot.
        angleFactor = 2.79253;
        handler.removeCallbacks(angleRunnable);
    }

    public void stopLoadingAnimation() {
        // Resetting frame makes the next loading cycle start from the same dot.
        frame = 0;
        handler.removeCallbacks(frameRunnable);
    }

    public LockState getStatus() {
        return status;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A removed view stops its animations, which would otherwise repost themselves forever.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private int frame = 0;

    private Paint dot1Paint;
    private Paint dot2Paint;
    private Paint dot3Paint;

    Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run happens as soon as it is posted, so the first drawn frame is 1 and the
            // highlight moves left, middle, right.
            frame++;
            invalidate();
            handler.postDelayed(this, 200);
        }
    };

    // Start angle of the rotating dot, in radians.
    private double angleFactor = 2.79253;

    Runnable angleRunnable = new Runnable() {
        @Override
        public void run() {
            // LOCKING raises the angle, moving the dot clockwise on screen because y grows
            // downward; UNLOCKING moves it the other way.
            if (status == LockState.UNLOCKING)
                angleFactor -= 0.12;
            if (status == LockState.LOCKING)
                angleFactor += 0.12;
            invalidate();
            // Reposts every 15 ms at 0.12 radians per tick, about 8 radians per second, until a
            // state change or detachment removes it.
            handler.postDelayed(this, 15);
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        // UNLOCK keeps this initial primary colour, since its case sets only the shackle factor.
        int color = R.color.primary;
        double lockBodyFactor = 1;
        switch (status) {
            case CONNECTING:
            case DISCONNECT:
                color = R.color.circle_disable;
                // A factor of sqrt(3)/2, about 0.866, puts the shackle centre lower than the
                // full-radius offset used for UNLOCK and UNLOCKING.
                lockBodyFactor = Math.sqrt(3)/2;
                break;
            // UNLOCKING falls through to UNLOCK and shares its factor of 1.
            case UNLOCKING:
                color = R.color.primary;
            case UNLOCK:
                lockBodyFactor = 1;
                break;
            case LOCK:
                lockBodyFactor = Math.sqrt(3) / 2;
                color = R.color.red;
                break;
            case LOCKING:
                color = R.color.red;
                lockBodyFactor = Math.sqrt(3) / 2;
                break;
            default:
                color = R.color.circle_disable;
                break;

        }


        arcPaint.setStrokeWidth(unit);
        arcPaint.setColor(ContextCompat.getColor(context, color));

        dotPaint.setColor(ContextCompat.getColor(context, color));

        canvas.drawCircle(centerX, centerY, radius - unit, circleStrokePaint);

        // -130 plus a 300-degree sweep ends at 170 degrees, leaving a 60-degree gap on the left.
        canvas.drawArc(arcBounds, -130f, 300f, false, arcPaint);

        float left = centerX - (radius - unit)/2;
        // With radius 200 and unit 8 the shackle box is 192 wide; factor 1 centres it at 108 in a
        // 508-tall view whose ring centre is 308, so its top edge is 12, while factor 0.866 lowers
        // the top to about 39.
        float top = (float) (centerY - radius * lockBodyFactor - (radius - unit)/2);
        float right = centerX + (radius - unit)/2;
        float bottom = (float) (centerY - radius * lockBodyFactor + (radius - unit)/2);
        // Reuses the rectangle built in onSizeChanged instead of allocating one per frame, so
        // drawing needs a size change to have happened first.
        lockBodyBounds.set(left, top, right, bottom);

        // Sweeping 180 degrees from -180 draws only the top half, the shackle's curve.
        canvas.drawArc(lockBodyBounds, -180f, 180f, false, arcPaint);

        // Disc radius is five sixths of the ring; the dots are drawn after it so they sit on top.
        canvas.drawCircle(centerX, centerY, 5 * (radius - unit) / 6, circleFillPaint);
        if (status == LockState.CONNECTING) {
            dot1Paint.setColor(ContextCompat.getColor(context, R.color.circle_disable));
            dot2Paint.setColor(ContextCompat.getColor(context, R.color.circle_disable));
            dot3Paint.setColor(ContextCompat.getColor(context, R.color.circle_disable));

            // frame%3 picks the white dot: 1 the left, 2 the middle, 0 the right; the other two
            // keep the disabled colour.
            switch (frame%3) {
                case 0:
                    dot3Paint.setColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case 1:
                    dot1Paint.setColor(ContextCompat.getColor(context, R.color.white));
                    break;
                case 2:
                    dot2Paint.setColor(ContextCompat.getColor(context, R.color.white));
                    break;
            }
            // Spacing is 7*dotSize/2 in whole pixels, so dotSize 8 puts the outer dots 28 pixels
            // from centre, 12 pixels edge to edge from the middle one.
            canvas.drawCircle(centerX - 7 * dotSize / 2, centerY, dotSize, dot1Paint);
            canvas.drawCircle(centerX, centerY, dotSize, dot2Paint);
            canvas.drawCircle(centerX + 7 * dotSize / 2, centerY, dotSize, dot3Paint);
        } else if (status != LockState.DISCONNECT) {
            dotX = (float) (centerX + (radius - unit) * (2f / 3) * Math.cos(angleFactor));
            dotY = (float) (centerY + (radius - unit) * (2f / 3) * Math.sin(angleFactor));

            // Integer division, as with the loading dots: unit 8 gives a radius of 6.
            canvas.drawCircle(dotX, dotY , 4 * unit / 5, dotPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = getMeasuredWidth();
        int desiredHeight = getMeasuredHeight();
        unit = Math.min(desiredWidth, desiredHeight)/45;
        dotSize = Math.min(desiredWidth, desiredHeight)/45;
        // Width is capped so the height derived below fits: for 400x600, 600*4/5 - 8 is 472, so
        // size stays 400.
        int size = Math.min(desiredWidth, desiredHeight * 4/5 - unit);
        // Height is a quarter more plus unit, giving 400x508 in that example; the extra room above
        // the ring holds the shackle.
        setMeasuredDimension(size, size * 5/4 + unit);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Calculate the radius from the width and height.
        float paddingWidth = getPaddingLeft() + getPaddingRight();
        float paddingHeight = getPaddingTop() + getPaddingBottom();
        contentWidth = w - paddingWidth;
        contentHeight = h - paddingHeight;
        // Radius comes from the narrower side, 200 for a 400x508 view.
        radius = Math.min(contentWidth, contentHeight) / 2f;
        centerX = w/2;
        // Anchors the ring to the bottom edge: centre y is h - w/2, which is 308 in that example,
        // instead of the middle.
        centerY = h - w/2;
        arcBounds = new RectF(centerX - (radius - unit), centerY - (radius - unit), centerX + (radius - unit), centerY + (radius - unit));
        // Its coordinates are filled in on every draw.
        lockBodyBounds = new RectF();

    }

    public void setStatus(LockState status) {
        this.status = status;
        // The state is stored before the switch so the first redraw triggered by a loop already
        // sees it.
        switch (this.status) {
            case CONNECTING:
                stopAngleAnimation();
                startLoadingAnimation();
                break;
            case DISCONNECT:
                stopAngleAnimation();
                stopLoadingAnimation();
                break;
            // Both directions share one loop; the runnable reads status on each tick to choose the
            // sign.
            case LOCKING:
            case UNLOCKING:
                stopLoadingAnimation();
                startAngleAnimation();
                break;
            // LOCK, UNLOCK and any other state stop both loops, leaving the dot at its start
            // angle.
            default:
                stopLoadingAnimation();
                stopAngleAnimation();
                break;
        }
        // Redraws even when no loop runs, so settled states appear at once.
        invalidate();
    }
}
