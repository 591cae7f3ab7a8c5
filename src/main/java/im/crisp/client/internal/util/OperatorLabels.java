package im.crisp.client.internal.util;

import android.content.Context;

import im.crisp.client.R;

/**
 * The texts that name operators to accessibility services.
 */
public final class OperatorLabels {

  private OperatorLabels() {
  }

  /**
   * @return the description of the avatar of the operator with that name
   */
  public static String getLabel(Context context, String name) {
    return context.getString(R.string.crisp_sdk_header_operator, name);
  }
}
