/*
 * Stand-in for Glide's DownsampleStrategy, under its shrunk name: c fits the image inside the
 * target (never scaling up), d makes it cover the target. a(...) is the scale it asks for.
 */
package v2;

public final class o_2 {

    public static final o_2 c = new o_2(false);
    public static final o_2 d = new o_2(true);

    private final boolean cover;

    private o_2(boolean cover) {
        this.cover = cover;
    }

    public float a(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        float widthScale = targetWidth / (float) sourceWidth;
        float heightScale = targetHeight / (float) sourceHeight;
        return cover ? Math.max(widthScale, heightScale) : Math.min(1f, Math.min(widthScale, heightScale));
    }
}
