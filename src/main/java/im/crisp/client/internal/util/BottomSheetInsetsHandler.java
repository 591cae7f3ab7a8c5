package im.crisp.client.internal.util;

import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.D0_2;
import androidx.core.view.U_2;
import androidx.core.view.a0_2;
import androidx.core.view.i0_2;
import androidx.core.view.v_2;

import im.crisp.client.R;

import java.util.Collections;
import java.util.List;

/**
 *
 * <p>
 * Applies window insets to the bottom sheet root view as margins and padding
 * </p>
 *
 * <p>
 * Also moves the root view along with the keyboard animation
 * </p>
 *
 */
public final class BottomSheetInsetsHandler
    extends a0_2 implements v_2 {

  private static final int imeTypeMask;
  private static final int insetType;

  private View rootView;

  private D0_2 lastInsets;

  private int translationOffset;
  private boolean animating;

  private static int statusBarHeight;

  // Inset type masks
  static {
    imeTypeMask = 8;
    insetType = 647;
  }

  public BottomSheetInsetsHandler(Window window) {
    com.bumptech.glide.d_2.q(window, false);
    // statusBarHeight is static and fixed at 10 dp from the first window's context. All later
    // instances share it.
    if (statusBarHeight == 0) {
      statusBarHeight = DimensUtil.dpToPx(window.getContext(), 10);
    }
  }

  private static i0_2 findImeInsets(List<i0_2> runningAnimations) {
    for (i0_2 anim : runningAnimations) {
      // This returns the first animation whose type bits overlap imeTypeMask, or null when none
      // do.
      if ((anim.a.c() & imeTypeMask) != 0) return anim;
    }
    return null;
  }

  @Override
  public D0_2 onApplyWindowInsets(View v, D0_2 insets) {
    // The view and the insets are kept so that onEnd can reapply them once the animation finishes.
    rootView = v;

    final View contentInset = v.findViewById(R.id.crisp_sdk_bottomsheet);
    final int actionBarHeight =
        v.findViewById(R.id.crisp_sdk_fragment_header_placeholder).getMeasuredHeight();

    lastInsets = insets;

    N.c_2 inset = insets.a.h(insetType);
    N.c_2 imeInset = insets.a.h(imeTypeMask);

    boolean imeVisible = insets.a.s(imeTypeMask);

    int topInset = inset.b + statusBarHeight;
    // A negative top margin pulls the sheet up by the header height. For example, a top inset of
    // 24 and a header of 56 give -32.
    int bottomHiddenInset = -actionBarHeight + inset.b;
    int bottomInset = Math.max(imeInset.d, inset.d);

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

    // This is true when the fixed status-bar and header offset exceeds the bottom inset.
    boolean overlapped = statusBarHeight + actionBarHeight > bottomInset;

    if (imeVisible) {
      if (!animating) {
        lp.topMargin = bottomHiddenInset;
        lp.bottomMargin = 0;
        contentInset.setPadding(0, 0, 0, bottomInset);
      } else {
        // margin will be placed visually with offset and animation later
        translationOffset = -statusBarHeight - actionBarHeight;

        lp.topMargin = topInset;
        lp.bottomMargin = overlapped ? translationOffset : 0;
        contentInset.setPadding(
            0, 0, 0, bottomInset + (overlapped ? 0 : translationOffset));
      }
    } else {
      lp.bottomMargin = 0;
      if (!animating) {
        lp.topMargin = topInset;
        contentInset.setPadding(0, 0, 0, bottomInset);
      } else {
        translationOffset = statusBarHeight + actionBarHeight;

        lp.topMargin = bottomHiddenInset;

        contentInset.setPadding(0, 0, 0, translationOffset + bottomInset);
      }
    }

    v.setPadding(inset.a, 0, inset.c, 0);
    v.setLayoutParams(lp);

    return insets;
  }

  @Override
  public void onEnd(i0_2 animation) {
    if (animating) {
      // animating is cleared before U_2.b runs with lastInsets, so any inset pass it triggers
      // takes the non-animating branches.
      animating = false;
      translationOffset = 0;
      if (rootView != null && lastInsets != null) {
        U_2.b(rootView, lastInsets);
        rootView.setTranslationY(translationOffset);
      }
    }
  }

  @Override
  public void onPrepare(i0_2 animation) {
    // onPrepare sees one animation at a time, so preparing a non-IME animation resets animating to
    // false.
    animating = findImeInsets(Collections.singletonList(animation)) != null;
  }

  @Override
  public D0_2 onProgress(D0_2 insets, List<i0_2> runningAnimations) {
    if (animating) {
      i0_2 imeAnimation = findImeInsets(runningAnimations);
      if (imeAnimation != null) {
        // translationOffset is scaled by imeAnimation.a.b() on each frame.
        rootView.setTranslationY(translationOffset * imeAnimation.a.b());
      }
    }
    return insets;
  }
}
