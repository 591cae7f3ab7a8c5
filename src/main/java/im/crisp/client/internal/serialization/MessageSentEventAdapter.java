/*
 * Plugs MessageSentEvent into the shared chat-message adapter. BaseChatMessageAdapter is generic
 * in the event type, and this subclass supplies two things: the tag string, set in the
 * constructor, and a createMessage override that builds a MessageSentEvent from the message fields
 * it receives.
 */
package im.crisp.client.internal.serialization;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.event.MessageSentEvent;
import im.crisp.client.internal.preview.MessagePreview;

import java.util.Date;
import java.util.List;

/**
 * Deserialize {@link MessageSentEvent} objects to conform with our Gson configuration.
 */
public final class MessageSentEventAdapter extends BaseChatMessageAdapter<MessageSentEvent> {
    /**
     * Assigns the inherited tag field, and every instance carries the same value.
     */
    public MessageSentEventAdapter() {
        tag = "MessageSentEvent";
    }

    @Override
    public MessageSentEvent createMessage(MessageContent content,
                                          long fingerprint,
                                          ChatMessage.From from,
                                          boolean isMe,
                                          ChatMessage.Sender origin,
                                          List<MessagePreview> preview,
                                          Date timestamp,
                                          ChatMessage.MessageType type,
                                          boolean isRead,
                                          MessageUser user,
                                          boolean isRemoved,
                                          boolean isAutomated) {
        // Passes every argument unchanged, in the same order, to the MessageSentEvent constructor;
        // nothing is checked or defaulted, so nulls reach the event as given.
        return new MessageSentEvent(content, fingerprint, from, isMe, origin, preview, timestamp,
                type, isRead, user, isRemoved, isAutomated);
    }
}
