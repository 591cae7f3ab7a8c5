/*
 * Lays out a bottom sheet's root view from window insets and slides it in step with keyboard
 * animations. The constructor turns off decor fitting, so insets reach onApplyWindowInsets instead
 * of being consumed by the window. onPrepare sets animating when the animation's type mask matches
 * imeTypeMask. While animating, onApplyWindowInsets places the view at its end layout and stores
 * translationOffset. onProgress then moves the view by that offset times the animation fraction.
 * onEnd clears the state, reapplies the last stored insets through the non-animating branches and
 * resets the translation.
 */
package im.crisp.client.internal.util;

import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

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
    extends WindowInsetsAnimationCompat.Callback implements OnApplyWindowInsetsListener {

  /**
   * Serves both as the type mask for reading insets and as the bit tested on running animations in
   * findImeInsets.
   */
  private static final int imeTypeMask;
  private static final int insetType;

  private View rootView;

  private WindowInsetsCompat lastInsets;

  private int translationOffset;
  private boolean animating;

  /**
   * Static, so it is shared by all instances; the first constructor sets it to 10dp in pixels, and
   * later ones keep it.
   */
  private static int statusBarHeight;

  // Inset type masks
  static {
    imeTypeMask = 8;
    insetType = 647;
  }

  public BottomSheetInsetsHandler(Window window) {
    WindowCompat.setDecorFitsSystemWindows(window, false);
    if (statusBarHeight == 0) {
      statusBarHeight = DimensUtil.dpToPx(window.getContext(), 10);
    }
  }

  /**
   * Returns the first animation whose type mask shares a bit with imeTypeMask, or null when none
   * does or the list is empty.
   */
  private static WindowInsetsAnimationCompat findImeInsets(List<WindowInsetsAnimationCompat> runningAnimations) {
    for (WindowInsetsAnimationCompat anim : runningAnimations) {
      if ((anim.getTypeMask() & imeTypeMask) != 0) return anim;
    }
    return null;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
    // Stored so onEnd can re-dispatch insets and onProgress can translate the same view.
    rootView = v;

    final View bottomSheet = v.findViewById(R.id.crisp_sdk_bottomsheet);
    final int actionBarHeight =
        v.findViewById(R.id.crisp_sdk_fragment_header_placeholder).getMeasuredHeight();

    lastInsets = insets;

    Insets inset = insets.getInsets(insetType);
    Insets imeInset = insets.getInsets(imeTypeMask);

    boolean imeVisible = insets.isVisible(imeTypeMask);

    int topInset = inset.top + statusBarHeight;
    // Negative top margin that lifts the header placeholder above the top inset, e.g. top 60px
    // with header 140px gives -80.
    int bottomHiddenInset = -actionBarHeight + inset.top;
    // Whichever is taller, the keyboard or the bars, sets the bottom space, so the sheet content
    // stays clear of both.
    int bottomInset = Math.max(imeInset.bottom, inset.bottom);

    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();

    // Chooses where the animation offset goes: in the bottom margin when the gap (e.g. 30 + 140)
    // is larger than bottomInset, otherwise it is taken out of the padding.
    boolean overlapped = statusBarHeight + actionBarHeight > bottomInset;

    if (imeVisible) {
      if (!animating) {
        lp.topMargin = bottomHiddenInset;
        lp.bottomMargin = 0;
        bottomSheet.setPadding(0, 0, 0, bottomInset);
      } else {
        // margin will be placed visually with offset and animation later
        translationOffset = -statusBarHeight - actionBarHeight;

        lp.topMargin = topInset;
        lp.bottomMargin = overlapped ? translationOffset : 0;
        bottomSheet.setPadding(
            0, 0, 0, bottomInset + (overlapped ? 0 : translationOffset));
      }
    } else {
      lp.bottomMargin = 0;
      if (!animating) {
        lp.topMargin = topInset;
        bottomSheet.setPadding(0, 0, 0, bottomInset);
      } else {
        // Positive offset, added to the padding so the content stays above the closing keyboard
        // until the layout is reapplied.
        translationOffset = statusBarHeight + actionBarHeight;

        lp.topMargin = bottomHiddenInset;

        bottomSheet.setPadding(0, 0, 0, translationOffset + bottomInset);
      }
    }

    // Only horizontal insets go to the root as padding; vertical ones are handled by margins and
    // the sheet's padding.
    v.setPadding(inset.left, 0, inset.right, 0);
    v.setLayoutParams(lp);

    return insets;
  }

  @Override
  public void onEnd(WindowInsetsAnimationCompat animation) {
    if (animating) {
      // animating is cleared before ViewCompat.dispatchApplyWindowInsets runs with lastInsets, so
      // any inset pass it triggers takes the non-animating branches.
      animating = false;
      translationOffset = 0;
      if (rootView != null && lastInsets != null) {
        ViewCompat.dispatchApplyWindowInsets(rootView, lastInsets);
        // translationOffset was zeroed above, so this clears any translation left by onProgress.
        rootView.setTranslationY(translationOffset);
      }
    }
  }

  @Override
  public void onPrepare(WindowInsetsAnimationCompat animation) {
    // Only the single preparing animation is checked, so a non-keyboard animation resets animating
    // to false.
    animating = findImeInsets(Collections.singletonList(animation)) != null;
  }

  @Override
  public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
    if (animating) {
      WindowInsetsAnimationCompat imeAnimation = findImeInsets(runningAnimations);
      if (imeAnimation != null) {
        // translationOffset is scaled by imeAnimation.getInterpolatedFraction() on each frame.
        rootView.setTranslationY(translationOffset * imeAnimation.getInterpolatedFraction());
      }
    }
    return insets;
  }
}
