/*
 * Stand-in for Glide's CircleCrop: the centre of the bitmap cropped to a
 * circle as wide as the target's smaller side (or the bitmap's, when the size is unknown).
 */
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class CircleCrop extends BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        int size = width > 0 && height > 0 ? Math.min(width, height) : Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(CenterCrop.crop(source, size, size), 0, 0, paint);
        return out;
    }
}
