/*
 * Converts dp to pixels with the display's density, rounded to nearest: 10 dp at density 2.0 gives
 * 20.
 */
package im.crisp.client.internal.util;

import android.content.Context;
import android.util.TypedValue;

public final class DimensUtil {

  private DimensUtil() {
  }

  public static int dpToPx(Context context, int dp) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics()));
  }
}
