package com.meldazo.lock.util.image;

import android.content.Context;
import android.net.Uri;

import com.b.a.e_2;
import com.b.a.k;
import com.b.a.l;

/**
 * Builder subclass whose named methods call the super versions and cast, so chained calls keep
 * ImageRequestBuilder. The overrides send base calls back through those methods.
 */
public class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    /**
     * Package-private: instances are created by ImageRequestManager.asType in this package.
     */
    ImageRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public k a(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public k a(com.b.a.g.e_2 requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public k a(Object model) {
        return loadModel(model);
    }

    @Override
    public k a(String path) {
        return loadPath(path);
    }

    @Override
    public k b() {
        return copy();
    }

    public ImageRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.a(uri);
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(com.b.a.g.e_2 requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> loadModel(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> loadPath(String resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    public ImageRequestBuilder<TranscodeType> copy() {
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * Returns the result of copy(), so the clone keeps the ImageRequestBuilder type.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
