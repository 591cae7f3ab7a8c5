package im.crisp.client.internal.content;

import java.io.Serializable;

/**
 * The content of a message; its class follows the message type (ChatMessage.MessageType.TYPE_TO_CLASS).
 */
public abstract class MessageContent implements Serializable {

    /**
     * Whether the content is shown in the conversation.
     */
    public boolean isVisible() {
        return true;
    }
}
