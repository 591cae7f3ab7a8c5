/*
 * Stand-in for Glide's DownsampleStrategy: CENTER_INSIDE fits the image inside the target (never
 * scaling up), CENTER_OUTSIDE makes it cover the target. getScaleFactor(...) is the scale it asks
 * for.
 */
package com.bumptech.glide.load.resource.bitmap;

public final class DownsampleStrategy {

    public static final DownsampleStrategy CENTER_INSIDE = new DownsampleStrategy(false);
    public static final DownsampleStrategy CENTER_OUTSIDE = new DownsampleStrategy(true);

    private final boolean cover;

    private DownsampleStrategy(boolean cover) {
        this.cover = cover;
    }

    public float getScaleFactor(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        float widthScale = targetWidth / (float) sourceWidth;
        float heightScale = targetHeight / (float) sourceHeight;
        return cover ? Math.max(widthScale, heightScale) : Math.min(1f, Math.min(widthScale, heightScale));
    }
}
