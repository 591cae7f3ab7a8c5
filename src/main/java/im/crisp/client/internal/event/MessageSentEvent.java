/*
 * Gives the server's sent-message event exactly the fields and constructor of ChatMessage and adds
 * no state of its own. It can therefore be passed anywhere a ChatMessage is expected, and
 * ChatAdapterFactory writes it as one.
 */
package im.crisp.client.internal.event;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.preview.MessagePreview;

import java.util.Date;
import java.util.List;

/**
 * A message the server reports as sent: the message itself.
 */
public final class MessageSentEvent extends ChatMessage {

    public MessageSentEvent(MessageContent content,
                            long fingerprint,
                            From from,
                            boolean isMe,
                            Sender origin,
                            List<MessagePreview> preview,
                            Date timestamp,
                            MessageType type,
                            boolean isRead,
                            MessageUser user,
                            boolean isRemoved,
                            boolean isAutomated) {
        // Passes every argument through in the same order. As for any ChatMessage, unreadMarker,
        // pending and extras start at false, false and null.
        super(content, fingerprint, from, isMe, origin, preview, timestamp, type, isRead, user,
                isRemoved, isAutomated);
    }
}
