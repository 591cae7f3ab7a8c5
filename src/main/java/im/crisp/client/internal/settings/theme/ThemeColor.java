package im.crisp.client.internal.settings.theme;

import android.content.Context;

/**
 * A theme colour: the regular colour, and the reverse one for what is drawn on it.
 */
public final class ThemeColor {

    private final int regularRes;
    private final int reverseRes;

    public ThemeColor(int regularRes, int reverseRes) {
        this.regularRes = regularRes;
        this.reverseRes = reverseRes;
    }

    public int getRegular(Context context) {
        return context.getColor(regularRes);
    }

    public int getReverse(Context context) {
        return context.getColor(reverseRes);
    }
}
