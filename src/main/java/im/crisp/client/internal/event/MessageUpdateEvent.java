package im.crisp.client.internal.event;

import im.crisp.client.internal.content.MessageContent;

/**
 * The new content of a stored message, found by its fingerprint.
 */
public final class MessageUpdateEvent {

    private final long fingerprint;
    private final MessageContent content;

    public MessageUpdateEvent(long fingerprint, MessageContent content) {
        this.fingerprint = fingerprint;
        this.content = content;
    }
}
