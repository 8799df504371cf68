/*
 * Source of a bitmap that is decoded on demand by decode().
 */
package com.welrovik.android.utilities.bitmaps;

import android.graphics.Bitmap;

public interface BitmapFile {

    Bitmap decode();

}
