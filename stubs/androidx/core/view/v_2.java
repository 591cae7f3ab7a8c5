/*
 * Stand-in for androidx.core's OnApplyWindowInsetsListener, under its shrunk name.
 */
package androidx.core.view;

import android.view.View;

public interface v_2 {
    D0_2 onApplyWindowInsets(View view, D0_2 insets);
}
