package com.meldazo.lock.util.image;

import android.graphics.Bitmap;

import com.b.a.c.d.a.i;
import com.b.a.c.h_2;
import com.b.a.c.m;
import com.b.a.g.e_2;
import com.b.a.i_2;

/**
 * Re-exposes each inherited option method under a descriptive name that returns
 * ImageRequestOptions, so chained calls keep this type. Each named method calls the super version
 * and casts the result. The cast holds only while the superclass returns an instance of this
 * class.
 */
public final class ImageRequestOptions extends e_2 implements Cloneable {

    public final ImageRequestOptions copy() {
        return (ImageRequestOptions) super.a();
    }

    public final ImageRequestOptions copyAndFlag() {
        return (ImageRequestOptions) super.b();
    }

    public final ImageRequestOptions copyAndSwap() {
        return (ImageRequestOptions) super.c();
    }

    public final ImageRequestOptions copyAndReset() {
        return (ImageRequestOptions) super.d();
    }

    public final ImageRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.a(sizeMultiplier);
    }

    public final ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.a(width, height);
    }

    public final ImageRequestOptions setDecodeFormat(com.b.a.c.b_2 decodeFormat) {
        return (ImageRequestOptions) super.a(decodeFormat);
    }

    public final ImageRequestOptions setDownsample(i downsampleStrategy) {
        return (ImageRequestOptions) super.a(downsampleStrategy);
    }

    public final <T> ImageRequestOptions setOption(com.b.a.c.i<T> option, T value) {
        return (ImageRequestOptions) super.a(option, value);
    }

    public final ImageRequestOptions setTransformation(m<Bitmap> transformation) {
        return (ImageRequestOptions) super.a(transformation);
    }

    public final ImageRequestOptions applyRequestOptions(e_2 requestOptions) {
        return (ImageRequestOptions) super.a(requestOptions);
    }

    public final ImageRequestOptions setPriority(i_2 priority) {
        return (ImageRequestOptions) super.a(priority);
    }

    public final ImageRequestOptions setPlaceholderResource(int resId) {
        return (ImageRequestOptions) super.a(resId);
    }

    public final ImageRequestOptions setDiskCacheStrategy(com.b.a.c.b.i diskCacheStrategy) {
        return (ImageRequestOptions) super.b(diskCacheStrategy);
    }

    public final ImageRequestOptions setDecodeOption(h_2 decodeOption) {
        return (ImageRequestOptions) super.b(decodeOption);
    }

    public final ImageRequestOptions setResourceClass(Class<?> resourceClass) {
        return (ImageRequestOptions) super.b(resourceClass);
    }

    public final ImageRequestOptions setSkipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.a(skipMemoryCache);
    }

    /**
     * Goes through copy() rather than Object.clone(), so cloning uses the same path as the other
     * copy methods.
     */
    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * The overrides route base-class calls into the named methods. Those methods call super
     * explicitly, so no call loops back into these overrides.
     */
    @Override
    public e_2 a() {
        return copy();
    }

    @Override
    public e_2 b() {
        return copyAndFlag();
    }

    @Override
    public e_2 c() {
        return copyAndSwap();
    }

    @Override
    public e_2 d() {
        return copyAndReset();
    }

    @Override
    public e_2 a(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public e_2 a(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public e_2 a(com.b.a.c.b_2 decodeFormat) {
        return setDecodeFormat(decodeFormat);
    }

    @Override
    public e_2 a(i downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    /**
     * Raw-typed override: the value reaches the generic setOption unchecked, so a value of the
     * wrong type is not caught here.
     */
    @Override
    public e_2 a(com.b.a.c.i option, Object value) {
        return setOption(option, value);
    }

    @Override
    public e_2 a(m transformation) {
        return setTransformation(transformation);
    }

    @Override
    public e_2 a(e_2 o) {
        return applyRequestOptions(o);
    }

    @Override
    public e_2 a(i_2 priority) {
        return setPriority(priority);
    }

    /**
     * a(int) maps to the placeholder setter and b(int) to the error setter. Swapping the two would
     * swap which resource each one sets.
     */
    @Override
    public e_2 a(int resourceId) {
        return setPlaceholderResource(resourceId);
    }

    @Override
    public e_2 b(com.b.a.c.b.i diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public e_2 b(h_2 decodeOption) {
        return setDecodeOption(decodeOption);
    }

    @Override
    public e_2 b(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public e_2 a(boolean skipMemoryCache) {
        return setSkipMemoryCache(skipMemoryCache);
    }

    @Override
    public e_2 b(int resourceId) {
        return setErrorResource(resourceId);
    }

    /**
     * b(boolean) and a(boolean) go to different setters, so the name chosen for a boolean flag
     * decides which option it changes.
     */
    @Override
    public e_2 b(boolean flag) {
        return setNoAnimation(flag);
    }

    public final ImageRequestOptions setErrorResource(int resourceId) {
        return (ImageRequestOptions) super.b(resourceId);
    }

    public final ImageRequestOptions setNoAnimation(boolean flag) {
        return (ImageRequestOptions) super.b(flag);
    }
}
