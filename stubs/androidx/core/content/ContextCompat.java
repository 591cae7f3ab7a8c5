/*
 * Stand-in for androidx.core's ContextCompat: getDrawable(context, id) is the drawable of that
 * resource id.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
