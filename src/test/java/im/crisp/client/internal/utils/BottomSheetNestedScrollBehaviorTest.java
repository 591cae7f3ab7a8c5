/*
 * Robolectric test that BottomSheetNestedScrollBehavior records, on each down touch, the innermost
 * nested-scrolling view under the touch. A sheet inside a CoordinatorLayout holds two
 * nested-scrolling views. After each touch the test reads the view the behaviour kept from a
 * private BottomSheetBehavior field.
 */
package im.crisp.client.internal.utils;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetNestedScrollBehaviorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CoordinatorLayout parent = new CoordinatorLayout(context);
    private final BottomSheetNestedScrollBehavior behavior = new BottomSheetNestedScrollBehavior();

    /**
     * Fixes the coordinator at 200 by 200 pixels; the layout pass also runs the behaviour's
     * onLayoutChild for the sheet.
     */
    private void layout() {
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        parent.measure(spec, spec);
        parent.layout(0, 0, 200, 200);
    }

    /**
     * Sends a down touch at x 50 and the given y through the coordinator. It then reads the view
     * held in BottomSheetBehavior's private nestedScrollingChildRef, which the behaviour inherits.
     */
    private Object touchedChild(int y) throws Exception {
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
        Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
        field.setAccessible(true);
        return ((WeakReference<?>) field.get(behavior)).get();
    }

    @Test
    public void touchPointsTheBehaviourAtTheInnermostScrollingView() throws Exception {
        FrameLayout sheet = new FrameLayout(context);
        FrameLayout outer = new FrameLayout(context);
        View inner = new View(context);
        outer.setNestedScrollingEnabled(true);
        inner.setNestedScrollingEnabled(true);
        // inner covers only the top 50 pixels of the sheet, so y 20 falls on it and y 150 only on
        // outer.
        outer.addView(inner, new FrameLayout.LayoutParams(-1, 50));
        sheet.addView(outer);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(-1, -1);
        lp.setBehavior(behavior);
        parent.addView(sheet, lp);
        layout();
        assertSame(inner, touchedChild(20));
        assertSame(outer, touchedChild(150));
        // A hidden view is left out at the next layout.
        inner.setVisibility(View.GONE);
        layout();
        assertSame(outer, touchedChild(20));
    }
}
