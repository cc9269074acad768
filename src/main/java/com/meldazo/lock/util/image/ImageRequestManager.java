/*
 * Request manager that sends as(...) through asType, so builders come back as ImageRequestBuilder.
 * It also converts any plain options into ImageRequestOptions before they are stored.
 */
package com.meldazo.lock.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // A plain RequestOptions is copied into a fresh ImageRequestOptions through
        // applyRequestOptions, so this method forwards only the subclass; an instance already of
        // that type is passed on unchanged.
        if (!(requestOptions instanceof ImageRequestOptions)) {
            requestOptions = new ImageRequestOptions().applyRequestOptions(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }

    /**
     * Builds a new builder on the Glide instance and context inherited from RequestManager, with
     * this manager as owner; the raw as(Class) override lands here.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    /**
     * The cast relies on super.asBitmap() returning an ImageRequestBuilder.
     */
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }
}
