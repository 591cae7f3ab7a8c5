package unnamed;

import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;

import java.util.Comparator;

/**
 * The message comparators, chosen by kind; kind 17 orders messages by timestamp.
 */
public final class ChatMessageComparator implements Comparator<ChatMessage> {

    private final byte kind;

    public ChatMessageComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(ChatMessage message1, ChatMessage message2) {
        switch (kind) {
            case 17:
                return CrispCache.compareMessages(message1, message2);
            default:
                throw new UnsupportedOperationException("No message comparator of kind " + kind);
        }
    }
}
