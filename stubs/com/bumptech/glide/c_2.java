/*
 * Stand-in for androidx.core's ContextCompat (shrunk into Glide's package): t(context, id) is
 * the drawable of that resource id.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class c_2 {

    private c_2() {
    }

    public static Drawable t(Context context, int id) {
        return context.getDrawable(id);
    }
}
