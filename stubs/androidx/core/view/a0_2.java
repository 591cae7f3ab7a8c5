/*
 * Stand-in for androidx.core's WindowInsetsAnimationCompat.Callback, under its shrunk name: told
 * when an insets animation is prepared, of each of its frames, and of its end.
 */
package androidx.core.view;

import java.util.List;

public abstract class a0_2 {

    public void onPrepare(i0_2 animation) {
    }

    public abstract D0_2 onProgress(D0_2 insets, List<i0_2> runningAnimations);

    public void onEnd(i0_2 animation) {
    }
}
