/*
 * Stand-in for androidx.appcompat's TooltipCompat: setTooltipText(view, text) sets the view's
 * tooltip text through the platform.
 */
package androidx.appcompat.widget;

import android.view.View;

public final class TooltipCompat {

    private TooltipCompat() {
    }

    public static void setTooltipText(View view, CharSequence text) {
        view.setTooltipText(text);
    }
}
