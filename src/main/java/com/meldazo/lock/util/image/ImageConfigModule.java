package com.meldazo.lock.util.image;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * Extends AppGlideModule; the superclass settings are applied before this module's own settings.
 */
public class ImageConfigModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The superclass runs first, so the settings below are applied after its defaults.
        super.applyOptions(context, builder);
        builder.setLogLevel(Log.ERROR);
        // Prefer ARGB_8888 decoding for higher image quality
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }
}
