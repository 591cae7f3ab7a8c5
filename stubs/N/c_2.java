/*
 * Stand-in for androidx.core's Insets, under its shrunk name: a, b, c, d are the left, top, right
 * and bottom insets.
 */
package N;

import android.graphics.Insets;

public final class c_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    public c_2(Insets insets) {
        a = insets.left;
        b = insets.top;
        c = insets.right;
        d = insets.bottom;
    }
}
