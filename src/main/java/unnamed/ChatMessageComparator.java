/*
 * A Comparator over ChatMessage that delegates wholly to CrispCache.compareMessages, so its order
 * is exactly the one that static method defines.
 */
package unnamed;

import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;

import java.util.Comparator;

/**
 * Orders messages by timestamp.
 */
public final class ChatMessageComparator implements Comparator<ChatMessage> {

    @Override
    public int compare(ChatMessage message1, ChatMessage message2) {
        return CrispCache.compareMessages(message1, message2);
    }
}
