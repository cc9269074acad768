/*
 * Narrows Glide's request builder so loading, option and clone calls hand back this subclass for
 * chaining. Each Glide entry point is overridden to forward to a named helper. The helper calls
 * the superclass method directly and casts the result, so an override and its helper never call
 * each other in a loop.
 */
package com.meldazo.lock.util.image;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private; ImageRequestManager.asType creates these, passing its own Glide instance
     * and context and itself as the owning manager.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder<TranscodeType> load(String path) {
        return loadPath(path);
    }


    public ImageRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(RequestOptions requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> loadModel(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * The parameter named resourceId is the String path given to Glide's load(String).
     */
    public ImageRequestBuilder<TranscodeType> loadPath(String resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    /**
     * Must call super.clone rather than clone, because clone forwards here and would otherwise
     * recurse without end.
     */
    public ImageRequestBuilder<TranscodeType> copy() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        return copy();
    }
}
