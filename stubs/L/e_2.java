/*
 * Stand-in for androidx.appcompat's TooltipCompat, under its shrunk name: q(view, text) sets the
 * view's tooltip text through the platform.
 */
package L;

import android.view.View;

public final class e_2 {

    private e_2() {
    }

    public static void q(View view, CharSequence text) {
        view.setTooltipText(text);
    }
}
