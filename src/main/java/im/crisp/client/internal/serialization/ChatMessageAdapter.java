/*
 * Builds ChatMessage objects from JSON by letting the base class parse the shared fields and then
 * adding local delivery and display state read from camelCase keys. Those extra keys are optional:
 * each flag defaults to false and the send time defaults to the message timestamp. A failure while
 * reading them keeps the parsed message and only logs a warning, while a null result from the base
 * class is passed through untouched.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.preview.MessagePreview;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Deserialize {@link ChatMessage} objects to conform with our Gson configuration.
 */
public final class ChatMessageAdapter extends BaseChatMessageAdapter<ChatMessage> {
    public ChatMessageAdapter() {
        // The tag is set before any deserialize call so the base class log lines name this
        // adapter.
        tag = "ChatMessage";
    }

    @Override
    public ChatMessage createMessage(MessageContent content,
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
        return new ChatMessage(
                content,
                fingerprint,
                from,
                isMe,
                origin,
                preview,
                timestamp,
                type,
                isRead,
                user,
                isRemoved,
                isAutomated);
    }

    @Override
    public ChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Null here means the base class already logged and rejected the message, so the extra
        // fields are skipped.
        ChatMessage chatMessage = super.deserialize(json, typeOfT, context);
        if (chatMessage != null) {
            try {
                JsonObject jsonObject = json.getAsJsonObject();

                Date sendTimestamp = null;
                // Both an absent key and a JSON null leave sendTimestamp null; any other
                // non-primitive value throws IllegalStateException from getAsJsonPrimitive.
                JsonElement sendTimestampRawElement = jsonObject.has("sendTimestamp")
                        ? jsonObject.get("sendTimestamp")
                        : null;
                if (sendTimestampRawElement != null && !sendTimestampRawElement.isJsonNull()) {
                    JsonPrimitive sendTimestampElement = sendTimestampRawElement.getAsJsonPrimitive();
                    sendTimestamp = context.deserialize(sendTimestampElement, Date.class);
                }

                boolean deliveringValue = jsonObject.has("delivering")
                        && jsonObject.getAsJsonPrimitive("delivering").getAsBoolean();

                boolean deliveryFailedValue = jsonObject.has("deliveryFailed")
                        && jsonObject.getAsJsonPrimitive("deliveryFailed").getAsBoolean();

                boolean isFirstMessageStreakValue = jsonObject.has("isFirstMessageStreak")
                        && jsonObject.getAsJsonPrimitive("isFirstMessageStreak").getAsBoolean();

                boolean isLastMessageStreakValue = jsonObject.has("isLastMessageStreak")
                        && jsonObject.getAsJsonPrimitive("isLastMessageStreak").getAsBoolean();

                boolean displayReadMarkValue = jsonObject.has("displayReadMark")
                        && jsonObject.getAsJsonPrimitive("displayReadMark").getAsBoolean();

                // All values are read before any setter runs, so a failure in any read leaves
                // every one of these fields as the constructor set them; e.g. a message without
                // sendTimestamp but with timestamp 1000 gets a send time of 1000.
                chatMessage.setSendTimestamp(sendTimestamp != null ? sendTimestamp : chatMessage.getTimestamp());
                chatMessage.setDelivering(deliveringValue);
                chatMessage.setDeliveryFailed(deliveryFailedValue);
                chatMessage.setFirstMessageStreak(isFirstMessageStreakValue);
                chatMessage.setLastMessageStreak(isLastMessageStreakValue);
                chatMessage.setDisplayReadMark(displayReadMarkValue);
            } catch (IllegalStateException | JsonParseException e) {
                // The message is still returned after this warning, since only the optional local
                // state failed to parse.
                String message = e.getLocalizedMessage();
                if (message == null) {
                    message = "Error while parsing transient fields of message";
                }
                Crisp.log(Logger.Level.WARN, "Crisp", tag + ": " + json + "\n" + message + " ignoring...");
            }
        }
        return chatMessage;
    }
}
