package com.meldazo.lock.util.image;

import android.content.Context;

import com.b.a.f_2;
import com.b.a.g.e_2;

/**
 * Extends com.b.a.e.a_2; the superclass settings are applied before this module's own settings.
 */
public class ImageConfigModule extends com.b.a.e.a_2 {
    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, f_2 builder) {
        // The superclass runs first, so the settings below are applied after its defaults.
        super.a(context, builder);
        builder.a(6);
        // Prefer ARGB_8888 decoding for higher image quality
        builder.a(new e_2().a(com.b.a.c.b_2.PREFER_ARGB_8888));
    }
}
