/*
 * Stand-in for androidx.core's WindowInsetsAnimationCompat: an insets animation of the types in its
 * mask, at a fraction that its interpolator (if any) shapes. Its Callback is told when an
 * animation is prepared, of each of its frames, and of its end.
 */
package androidx.core.view;

import android.view.animation.Interpolator;

import java.util.List;

public final class WindowInsetsAnimationCompat {

    private final int typeMask;
    private final Interpolator interpolator;
    private float fraction;

    public WindowInsetsAnimationCompat(int typeMask, Interpolator interpolator, long durationMillis) {
        this.typeMask = typeMask;
        this.interpolator = interpolator;
    }

    public int getTypeMask() {
        return typeMask;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    public float getInterpolatedFraction() {
        return interpolator == null ? fraction : interpolator.getInterpolation(fraction);
    }

    public abstract static class Callback {

        public void onPrepare(WindowInsetsAnimationCompat animation) {
        }

        public abstract WindowInsetsCompat onProgress(WindowInsetsCompat insets,
                List<WindowInsetsAnimationCompat> runningAnimations);

        public void onEnd(WindowInsetsAnimationCompat animation) {
        }
    }
}
