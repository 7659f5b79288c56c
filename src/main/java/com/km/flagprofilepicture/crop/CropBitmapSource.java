package com.km.flagprofilepicture.crop;

import android.graphics.Bitmap;

/**
 * Gives a larger copy of the picture being cropped.
 */
public interface CropBitmapSource {

    /** The picture with its shorter side at least minSideLength (-1: any), at most maxPixels pixels. */
    Bitmap fullSizeBitmap(int minSideLength, int maxPixels);
}
