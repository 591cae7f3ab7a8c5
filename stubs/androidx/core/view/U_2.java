/*
 * Stand-in for androidx.core's ViewCompat, under its shrunk name: b(view, insets) dispatches the
 * insets to the view and its children through the platform.
 */
package androidx.core.view;

import android.view.View;

public final class U_2 {

    private U_2() {
    }

    public static D0_2 b(View view, D0_2 insets) {
        return new D0_2(view.dispatchApplyWindowInsets(insets.toWindowInsets()));
    }
}
