/*
 * Animates a view's width and height together through its LinearLayout params, shrinking or
 * growing them from the size it has when the call is made, and fades a view in. Each ValueAnimator
 * serves only as a clock: its update listener reads the animated fraction, 0 to 1 over the
 * duration, and sets the new size, so both dimensions move in step and the optional listener on
 * the set hears when the pair starts and ends.
 */
package com.meldazo.lock.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class ViewAnimationUtil {

    /**
     * Size goes from the starting size down to (1 - shrinkB) times it. Example: width 200, shrinkB
     * 0.5 gives 200 at fraction 0, 150 at 0.5 and 100 at the end; shrinkB 1 ends at 0.
     */
    public static void shrinkView(final View targetView, long duration, float shrinkB, Animator.AnimatorListener animatorListener) {

        // Read once at call time; a view not yet laid out reports 0 and stays at 0.
        final int targetHeight = targetView.getHeight();
        final int targetWidth = targetView.getWidth();

        final int shrinkWidth = targetWidth;
        final int shrinkHeight = targetHeight;

        ValueAnimator shrinkAnimWidth = ValueAnimator.ofFloat(0f, 0);
        shrinkAnimWidth.setDuration(duration);

        shrinkAnimWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTargetWidth = shrinkWidth - (int) (shrinkWidth * animation.getAnimatedFraction() * shrinkB);
                // The cast needs LinearLayout params; any other params type throws
                // ClassCastException on the first frame.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                lp.width = newTargetWidth;
                targetView.setLayoutParams(lp);
            }
        });

        ValueAnimator shrinkAnimHeight = ValueAnimator.ofFloat(0f, 0);
        shrinkAnimHeight.setDuration(duration);

        shrinkAnimHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTargetHeight = shrinkHeight - (int) (shrinkHeight * animation.getAnimatedFraction() * shrinkB);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                lp.height = newTargetHeight;
                targetView.setLayoutParams(lp);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();

        // Both animators share the duration and start together.
        animatorSet.playTogether(shrinkAnimWidth, shrinkAnimHeight);

        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }

        animatorSet.start();
    }

    /**
     * An AlphaAnimation from 0 to 1 that slows toward the end; it changes how the view is drawn,
     * not its alpha property.
     */
    public static void fadeIn(View v, long duration, Animation.AnimationListener listener) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(duration);

        if (listener != null) {
            fadeIn.setAnimationListener(listener);
        }

        v.startAnimation(fadeIn);
    }

    /**
     * Size goes from expandB times the starting size up to (expandB + 1) times it. Example: width
     * 100 gives 0 to 100 with expandB 0, and 100 to 200 with expandB 1.
     */
    public static void expandView(final View targetView, long duration, float expandB, Animator.AnimatorListener animatorListener) {

        final int targetHeight = targetView.getHeight();
        final int targetWidth = targetView.getWidth();

        final int expandWidth = targetWidth;
        final int expandHeight = targetHeight;

        ValueAnimator expandAnimWidth = ValueAnimator.ofFloat(0f, 0);
        expandAnimWidth.setDuration(duration);

        expandAnimWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTargetWidth = (int) (expandWidth * (expandB + animation.getAnimatedFraction()));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                lp.width = newTargetWidth;
                targetView.setLayoutParams(lp);
            }
        });

        ValueAnimator expandAnimHeight = ValueAnimator.ofFloat(0f, 0);
        expandAnimHeight.setDuration(duration);

        expandAnimHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTargetHeight = (int) (expandHeight * (expandB + animation.getAnimatedFraction()));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) targetView.getLayoutParams();
                lp.height = newTargetHeight;
                targetView.setLayoutParams(lp);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(expandAnimWidth, expandAnimHeight);

        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }

        animatorSet.start();
    }
}
