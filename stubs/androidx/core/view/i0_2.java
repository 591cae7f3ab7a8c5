/*
 * Stand-in for androidx.core's WindowInsetsAnimationCompat, under its shrunk name, over the
 * platform's WindowInsetsAnimation: a.c() is its inset type mask, a.b() its interpolated fraction.
 */
package androidx.core.view;

import android.view.WindowInsetsAnimation;

public final class i0_2 {

    public final Impl a;

    public i0_2(WindowInsetsAnimation animation) {
        a = new Impl(animation);
    }

    public static final class Impl {
        private final WindowInsetsAnimation animation;

        Impl(WindowInsetsAnimation animation) {
            this.animation = animation;
        }

        public int c() {
            return animation.getTypeMask();
        }

        public float b() {
            return animation.getInterpolatedFraction();
        }
    }
}
