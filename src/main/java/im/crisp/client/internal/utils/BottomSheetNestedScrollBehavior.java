/*
 * A bottom sheet behavior that can work with several scrollable views inside the sheet, not just
 * one. Each layout pass rebuilds a list of weak references to every visible,
 * nested-scrolling-enabled view in the sheet. On each intercepted touch, the reference whose view
 * contains the touch point is written by reflection into the base class's private
 * nested-scrolling-child field, and then the base behavior handles the event. This way the sheet's
 * drag and scroll choices follow the view under the finger.
 */
package im.crisp.client.internal.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import im.crisp.client.external.Crisp;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

public final class BottomSheetNestedScrollBehavior
  extends BottomSheetBehavior<View>
{
  /**
   * Weak references keep views that leave the sheet between layouts from being held here; cleared
   * entries give null and are skipped.
   */
  private ArrayList<WeakReference<View>> nestedScrollingChildren = new ArrayList();
  
  public BottomSheetNestedScrollBehavior() {}
  
  public BottomSheetNestedScrollBehavior(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event)
  {
    Iterator<WeakReference<View>> it = this.nestedScrollingChildren.iterator();
    while (it.hasNext())
    {
      WeakReference<View> currentRef = it.next();
      View view;
      if (currentRef != null) {
        view = currentRef.get();
      } else {
        view = null;
      }
      // The loop does not stop at the first hit, so when nested views both contain the point, the
      // one collected last wins. A descendant is collected after its ancestor, so the innermost
      // view wins.
      if ((view != null) && (parent.isPointInChildBounds(view, Math.round(event.getX()), Math.round(event.getY()))))
      {
        // Point the behavior's private nested scrolling child at the touched scrollable view.
        try
        {
          Field childRefField = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
          childRefField.setAccessible(true);
          childRefField.set(this, currentRef);
        }
        catch (NoSuchFieldException|IllegalAccessException e)
        {
          // A reflection failure is only logged, and the base behavior keeps its own child.
          Crisp.logError("Crisp", e);
        }
      }
    }
    return super.onInterceptTouchEvent(parent, child, event);
  }
  
  public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection)
  {
    super.onLayoutChild(parent, child, layoutDirection);
    // The list is emptied on every layout so it matches the current view tree.
    this.nestedScrollingChildren.clear();
    collectNestedScrollingViews(child);
    return true;
  }
  
  private void collectNestedScrollingViews(View view)
  {
    // Invisible or gone views are skipped along with their whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view.isNestedScrollingEnabled()) {
      this.nestedScrollingChildren.add(new WeakReference(view));
    }
    if ((view instanceof ViewGroup))
    {
      ViewGroup viewGroup = (ViewGroup)view;
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        collectNestedScrollingViews(viewGroup.getChildAt(i));
      }
    }
  }
}
