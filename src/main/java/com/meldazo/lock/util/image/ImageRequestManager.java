package com.meldazo.lock.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.d.h_2;
import com.b.a.d.m;
import com.b.a.e_2;
import com.b.a.k;
import com.b.a.l;

public class ImageRequestManager extends l {

    public ImageRequestManager(e_2 glide, h_2 lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public k a(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    protected void a(com.b.a.g.e_2 requestOptions) {
        // Options of any other class are wrapped in a new ImageRequestOptions, so the superclass
        // only ever receives this subclass.
        if (!(requestOptions instanceof ImageRequestOptions)) {
            requestOptions = new ImageRequestOptions().applyRequestOptions(requestOptions);
        }
        super.a(requestOptions);
    }

    public <ResourceType> ImageRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public k f() {
        return asBitmap();
    }

    /**
     * The cast relies on super.f() returning an ImageRequestBuilder.
     */
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.f();
    }
}
