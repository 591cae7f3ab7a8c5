/*
 * Adjusts how ChatMessage is written to JSON: after the normal serialization, a TEXT message's
 * content object is replaced with its plain text string, while reading adds nothing.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.ChatMessage;

public final class ChatMessageContentAdapter extends AbstractClassAdapterFactory<ChatMessage> {
    public ChatMessageContentAdapter() {
        super(ChatMessage.class);
    }

    @Override
    public void readExtras(JsonElement jsonElement, ChatMessage what) {
    }

    @Override
    public void writeExtras(ChatMessage what, JsonElement jsonElement) {
        // Text content is written as a plain string instead of an object.
        if (what.getType() == ChatMessage.MessageType.TEXT) {
            // The cast relies on TEXT messages holding TextContent, as the chat message
            // deserializer builds them.
            String contentValue = ((TextContent) what.getContent()).getText();
            jsonElement.getAsJsonObject().add("content", new JsonPrimitive(contentValue));
        }
    }
}
