/*
 * Stand-in for Material's BottomSheetBehavior: after each layout it keeps (weakly, in the field
 * nestedScrollingChildRef) the sheet's first nested-scrolling view; a vertical drag that starts on
 * the sheet but off that view moves the sheet down, and it springs back on release.
 */
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private WeakReference<View> nestedScrollingChildRef;
    private boolean onSheet;
    private boolean dragging;
    private float lastY;

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true tells CoordinatorLayout the child is already laid out, yet this stub never
     * calls parent.onLayoutChild, unlike Material, which lays the sheet out and offsets it to its
     * state.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    private static View findScrollingChild(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.isNestedScrollingEnabled()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingChild(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View scrolling = nestedScrollingChildRef == null ? null : nestedScrollingChildRef.get();
                onSheet = parent.isPointInChildBounds(child, x, y)
                        && (scrolling == null || !parent.isPointInChildBounds(scrolling, x, y));
                dragging = false;
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
                dragging = onSheet && Math.abs(event.getY() - lastY) > slop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            child.setTranslationY(Math.max(0f, child.getTranslationY() + event.getY() - lastY));
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Release always springs the sheet back to the top here, unlike Material, which
            // settles it into a state such as collapsed or hidden.
            child.animate().translationY(0f);
        }
        return true;
    }
}
