/*
 * Stand-in for androidx.core's WindowInsetsCompat, under its shrunk name, over the platform's
 * WindowInsets: a.h(types) gives the insets of those types, a.s(types) whether they are visible.
 * The type masks are the platform's (1 status bars, 2 navigation bars, 8 keyboard, ...).
 */
package androidx.core.view;

import android.view.WindowInsets;

import N.c_2;

public final class D0_2 {

    public final Impl a;

    public D0_2(WindowInsets insets) {
        a = new Impl(insets);
    }

    public WindowInsets toWindowInsets() {
        return a.insets;
    }

    public static final class Impl {
        final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        public c_2 h(int typeMask) {
            return new c_2(insets.getInsets(typeMask));
        }

        public boolean s(int typeMask) {
            return insets.isVisible(typeMask);
        }
    }
}
