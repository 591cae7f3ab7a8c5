package im.crisp.client.internal.util;

import android.content.Context;

import im.crisp.client.R;
import im.crisp.client.internal.settings.theme.ThemeColor;

/**
 * The chat UI's theme colour and the texts it builds from resources.
 */
public final class UiTheme {

  private UiTheme() {
  }

  public static final class ThemeProvider {
    private static final ThemeColor THEME_COLOR =
        new ThemeColor(R.color.crisp_sdk_theme_regular, R.color.crisp_sdk_theme_reverse);

    private ThemeProvider() {
    }

    public static ThemeColor getThemeColor() {
      return THEME_COLOR;
    }
  }

  public static final class StringResolver {
    private StringResolver() {
    }

    /**
     * @param label the name of a string resource of the library (a channel's label)
     */
    public static String resolve(Context context, String label) {
      return context.getString(context.getResources().getIdentifier(label, "string", context.getPackageName()));
    }

    /**
     * @param count the number of operators not shown
     */
    public static String resolve(Context context, int count) {
      return context.getResources().getQuantityString(R.plurals.crisp_sdk_header_hidden_operators, count, count);
    }
  }
}
