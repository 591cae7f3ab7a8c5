/*
 * Stand-in for androidx.coordinatorlayout's CoordinatorLayout: a FrameLayout whose children may
 * carry a Behavior (in their LayoutParams) that is told of each layout and may take touches.
 */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    private View touchChild;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    /** Whether the point, in this layout's coordinates, lies in the bounds of the descendant. */
    public boolean isPointInChildBounds(View child, int x, int y) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(child, rect);
        return rect.contains(x, y);
    }

    /**
     * Every child is laid out by FrameLayout and the Behavior's return value is ignored; the
     * library lays a child out itself only when onLayoutChild returns false.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            Behavior<View> behavior = behaviorOf(getChildAt(i));
            if (behavior != null) behavior.onLayoutChild(this, getChildAt(i), getLayoutDirection());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) touchChild = null;
        for (int i = getChildCount() - 1; i >= 0 && touchChild == null; i--) {
            Behavior<View> behavior = behaviorOf(getChildAt(i));
            if (behavior != null && behavior.onInterceptTouchEvent(this, getChildAt(i), event)) {
                touchChild = getChildAt(i);
            }
        }
        return touchChild != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Behavior<View> behavior = touchChild == null ? null : behaviorOf(touchChild);
        return behavior != null && behavior.onTouchEvent(this, touchChild, event);
    }

    @SuppressWarnings("unchecked")
    private static Behavior<View> behaviorOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? (Behavior<View>) ((LayoutParams) lp).behavior : null;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        Behavior<?> behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setBehavior(Behavior<?> behavior) {
            this.behavior = behavior;
        }
    }

    /**
     * This Behavior has no nested-scroll callbacks, so no Behavior hears of nested scrolls, unlike
     * the library's, which forwards them.
     */
    public abstract static class Behavior<V extends View> {
        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
            return false;
        }

        public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
            return false;
        }

        public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
            return false;
        }
    }
}
