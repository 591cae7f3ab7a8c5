package im.crisp.client.internal.util;

import im.crisp.client.internal.data.ChatMessage;

public final class MessageUtils {

  private MessageUtils() {
  }

  /**
   * A removed message is kept in the conversation but not shown.
   */
  public static boolean isHidden(ChatMessage message) {
    return message.isRemoved();
  }
}
