package com.welrovik.android.utilities.attaching_image;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * <p>A callback which is launched when the user makes the choice of one or {@link
 * com.welrovik.android.utilities.attaching_image.ImagePicker} or {@link
 * com.welrovik.android.utilities.attaching_image.ImageCapturer} finishes acquiring image.</p>
 *
 * <p>The chosen image is represented with a {@link java.io.File} which should locate the source
 * file.</p>
 *
 */
public interface ImageListener {

    /**
     * Delivers chosen image file.
     *
     * @param file the resulting image file
     */
    public void onImageChosen(@NonNull File file);

}
