/*
 * Wraps one ARGB colour in a ColorStateList that uses it for every state.
 */
package im.crisp.client.internal.util;

import android.content.res.ColorStateList;

public final class ColorUtil {

  private ColorUtil() {
  }

  public static ColorStateList toStateList(int color) {
    return ColorStateList.valueOf(color);
  }
}
