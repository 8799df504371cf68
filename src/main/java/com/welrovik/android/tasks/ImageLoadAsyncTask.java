/*
 * Decodes a BitmapFile in doInBackground and sets the resulting Bitmap on the given ImageView in
 * onPostExecute. Both references are fixed at construction and are checked for null there.
 */
package com.welrovik.android.tasks;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welrovik.android.utilities.Objects;
import com.welrovik.android.utilities.bitmaps.BitmapFile;

public class ImageLoadAsyncTask extends SupportTask<Void, Void, Bitmap> {
    private final ImageView imageView;
    private final BitmapFile file;

    public ImageLoadAsyncTask(@NonNull ImageView view, @NonNull BitmapFile file) {
        this.imageView = Objects.requireNonNull(view);
        this.file = Objects.requireNonNull(file);
    }

    @Override
    protected @Nullable Bitmap doInBackground(Void... voids) {
        return file.decode();
    }

    @Override
    protected void onPostExecute(@NonNull Bitmap bitmap) {
        // This replaces whatever image the view was showing before decoding finished.
        imageView.setImageBitmap(bitmap);
    }
}
