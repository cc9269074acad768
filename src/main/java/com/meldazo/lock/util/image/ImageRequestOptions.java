/*
 * Options subclass whose setters return ImageRequestOptions instead of RequestOptions, so chains
 * keep the narrower type. Methods come in pairs: each Glide setter is overridden to call a final
 * typed method, and that typed method calls the superclass setter and casts the result. Because
 * the typed methods reach the superclass through super and not through the overrides, the pairs do
 * not recurse. ImageRequestManager converts plain options into this class with
 * applyRequestOptions.
 */
package com.meldazo.lock.util.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Relies on the superclass clone; clone below forwards here, so calling clone() from this
     * method would loop.
     */
    public final ImageRequestOptions copy() {
        return (ImageRequestOptions) super.clone();
    }

    public final ImageRequestOptions applyCenterCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    public final ImageRequestOptions lockOptions() {
        return (ImageRequestOptions) super.lock();
    }

    public final ImageRequestOptions enableAutoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

    public final ImageRequestOptions setSizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final ImageRequestOptions setOverrideSize(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    public final ImageRequestOptions setDecodeFormat(DecodeFormat decodeFormat) {
        return (ImageRequestOptions) super.format(decodeFormat);
    }

    public final ImageRequestOptions setDownsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Generic twin of the raw set(Option, Object) override below, which passes its untyped
     * arguments here unchecked.
     */
    public final <T> ImageRequestOptions setOption(Option<T> option, T value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    /**
     * Accepts only bitmap transformations; the raw transform override passes any Transformation
     * here unchecked.
     */
    public final ImageRequestOptions setTransformation(Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    /**
     * Merges another options object into this one through the superclass apply;
     * ImageRequestManager uses it on a fresh instance to convert plain options.
     */
    public final ImageRequestOptions applyRequestOptions(RequestOptions requestOptions) {
        return (ImageRequestOptions) super.apply(requestOptions);
    }

    public final ImageRequestOptions setPriority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    public final ImageRequestOptions setPlaceholderResource(int resId) {
        return (ImageRequestOptions) super.placeholder(resId);
    }

    public final ImageRequestOptions setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final ImageRequestOptions setSignature(Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    /**
     * Named setResourceClass, but forwards to decode(Class), which sets the resource class Glide
     * decodes to.
     */
    public final ImageRequestOptions setResourceClass(Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    public final ImageRequestOptions setSkipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * From here on the overrides only forward to the typed methods. They keep the RequestOptions
     * return type Glide expects, while the runtime object stays ImageRequestOptions.
     */
    @Override
    public RequestOptions clone() {
        return copy();
    }

    @Override
    public RequestOptions centerCrop() {
        return applyCenterCrop();
    }

    @Override
    public RequestOptions lock() {
        return lockOptions();
    }

    @Override
    public RequestOptions autoClone() {
        return enableAutoClone();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return setSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return setOverrideSize(width, height);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return setDecodeFormat(decodeFormat);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return setDownsample(downsampleStrategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        return setOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        return setTransformation(transformation);
    }

    /**
     * Forwarding runs one way only: applyRequestOptions calls super.apply, so this override can
     * delegate to it without looping.
     */
    @Override
    public RequestOptions apply(RequestOptions o) {
        return applyRequestOptions(o);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return setPriority(priority);
    }

    /**
     * placeholder(int) maps to the placeholder setter and error(int) to the error setter.
     */
    @Override
    public RequestOptions placeholder(int resourceId) {
        return setPlaceholderResource(resourceId);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return setSignature(signature);
    }

    /**
     * The raw Class parameter reaches setResourceClass without a type check.
     */
    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return setSkipMemoryCache(skipMemoryCache);
    }

    /**
     * error and useAnimationPool follow the same pairing, with their typed methods placed after
     * the overrides.
     */
    @Override
    public RequestOptions error(int resourceId) {
        return setErrorResource(resourceId);
    }

    @Override
    public RequestOptions useAnimationPool(boolean flag) {
        return setUseAnimationPool(flag);
    }

    /**
     * Like the other typed setters, this calls the superclass method directly; calling error()
     * instead would bounce back through the override above.
     */
    public final ImageRequestOptions setErrorResource(int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    public final ImageRequestOptions setUseAnimationPool(boolean flag) {
        return (ImageRequestOptions) super.useAnimationPool(flag);
    }
}
