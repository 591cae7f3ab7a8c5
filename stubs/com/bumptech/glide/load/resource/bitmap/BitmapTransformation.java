/*
 * Stand-in for Glide's BitmapTransformation: turns a decoded bitmap into the one shown, for a
 * target of the given size (0 when unknown).
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {
    public abstract Bitmap transform(Bitmap source, int width, int height);
}
