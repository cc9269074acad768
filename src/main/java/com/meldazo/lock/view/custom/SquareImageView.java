/*
 * An image view that is always as tall as its measured width.
 */
package com.meldazo.lock.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height ignores its own spec: a 300x120 measurement becomes 300x300, which can exceed
        // what the parent offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
