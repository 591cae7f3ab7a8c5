/*
 * Stand-in for androidx.core's ViewCompat: dispatchApplyWindowInsets(view, insets) dispatches the
 * insets to the view and its children through the platform.
 */
package androidx.core.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static WindowInsetsCompat dispatchApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return WindowInsetsCompat.toWindowInsetsCompat(view.dispatchApplyWindowInsets(insets.toWindowInsets()));
    }
}
