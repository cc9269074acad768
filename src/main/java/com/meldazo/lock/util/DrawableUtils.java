/*
 * Sets up to four compound drawables on a TextView from resource ids, with 0 meaning none. On API
 * 21 and later drawables come from AppCompatResources, below it from VectorDrawableCompat, and the
 * static block turns on AppCompat vector resources for older versions when the class loads.
 */
package com.meldazo.lock.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.TextView;

public class DrawableUtils {

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * Modify Drawable to support Android SDK Version older than 21 and newer.
     *
     * @param v      must instance of TextView.
     * @param left   drawable res
     * @param right  drawable res
     * @param top    drawable res
     * @param bottom drawable res
     */
    public static void setCompoundDrawables(View v, int left, int top, int right, int bottom) {
        // A view that is not a TextView surfaces as a ClassCastException with a fixed message.
        try {
            setCompoundDrawablesCompat((TextView) v, left, top, right, bottom);
        } catch (ClassCastException e) {
            throw new ClassCastException("setCompoundDrawables: must instance of TextView");
        }

    }

    private static void setCompoundDrawablesCompat(TextView tv, int left, int top, int right, int bottom) {

        Drawable leftDrawable = null;
        Drawable rightDrawable = null;
        Drawable topDrawable = null;
        Drawable bottomDrawable = null;

        // Arguments arrive as left, top, right, bottom, the same order the final call expects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (left != 0) {
                leftDrawable = AppCompatResources.getDrawable(tv.getContext(), left);
            }

            if (right != 0) {
                rightDrawable = AppCompatResources.getDrawable(tv.getContext(), right);
            }

            if (top != 0) {
                topDrawable = AppCompatResources.getDrawable(tv.getContext(), top);
            }

            if (bottom != 0) {
                bottomDrawable = AppCompatResources.getDrawable(tv.getContext(), bottom);
            }
        } else {
            if (left != 0) {
                leftDrawable = VectorDrawableCompat.create(tv.getResources(), left, null);
            }

            if (right != 0) {
                rightDrawable = VectorDrawableCompat.create(tv.getResources(), right, null);
            }

            if (top != 0) {
                topDrawable = VectorDrawableCompat.create(tv.getResources(), top, null);
            }

            if (bottom != 0) {
                bottomDrawable = VectorDrawableCompat.create(tv.getResources(), bottom, null);
            }
        }

        // Each drawable is sized to its intrinsic width and height; slots left null clear any
        // drawable already on that side.
        tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }
}
