/*
 * Decodes a drawable resource into a Bitmap each time decode() is called, keeping only the
 * Resources and the resource id between calls.
 */
package com.welrovik.android.utilities.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.welrovik.android.utilities.Objects;

public class ResourceBitmapFile implements BitmapFile {

    private final Resources resources;

    private final int drawableId;

    public ResourceBitmapFile(@NonNull Resources resources, @DrawableRes int drawableId) {
        this.resources = Objects.requireNonNull(resources);
        this.drawableId = drawableId;
    }

    @Override
    @NonNull
    public Bitmap decode() {
        // No caching: each call decodes the resource again.
        return BitmapFactory.decodeResource(resources, drawableId);
    }

}
