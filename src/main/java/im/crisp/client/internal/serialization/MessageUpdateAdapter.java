/*
 * Parses a message update payload into a MessageUpdateEvent holding the fingerprint and the new
 * content. The payload carries no type, so the adapter looks up the cached message with the same
 * fingerprint and parses the content by that message's type, which means the original must be in
 * CrispCache before its update is read. Every failure is logged and yields null instead of an
 * event.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.event.MessageUpdateEvent;

import java.lang.reflect.Type;

/**
 * Deserialize {@link MessageUpdateEvent} objects to conform with our Gson configuration.
 */
public final class MessageUpdateAdapter implements JsonDeserializer<MessageUpdateEvent> {

    @Override
    public MessageUpdateEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            JsonObject jsonObject = json.getAsJsonObject();

            JsonPrimitive fingerPrintElement = jsonObject.getAsJsonPrimitive("fingerprint");
            long fingerPrint = fingerPrintElement.getAsLong();

            // An update for a message not in the cache cannot be typed, so it is logged and
            // dropped.
            ChatMessage originalMessage = CrispCache.getInstance().getMessage(fingerPrint);
            if (originalMessage == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp", "message:updated: message with fingerprint " +
                        fingerPrint +
                        " not found, ignoring...");
                return null;
            }
            // The type comes from the cached message, so an update cannot change a message's type.
            ChatMessage.MessageType messageType = originalMessage.getType();
            Class<? extends MessageContent> messageContentType = ChatMessage.MessageType.TYPE_TO_CLASS.get(messageType);

            if (messageContentType == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "message:updated: type field - expected one of " +
                                "[text, file, animation, audio, picker, field, carousel] " +
                                "found " + messageType + ", ignoring...");
                return null;
            }
            MessageContent content;
            JsonElement contentElement = jsonObject.get("content");
            if (messageType == ChatMessage.MessageType.TEXT) {
                // As for new messages, text content must be a plain JSON string; any other shape
                // gives null content and a null event with no log line.
                if (contentElement.isJsonPrimitive() && contentElement.getAsJsonPrimitive().isString()) {
                    content = new TextContent(contentElement.getAsString());
                } else {
                    content = null;
                }
            } else {
                // A missing content key gives a NullPointerException here and a non-object value
                // an IllegalStateException, both caught below.
                JsonObject contentObject = contentElement.getAsJsonObject();
                content = context.deserialize(contentObject, messageContentType);
            }

            if (content != null) {
                return new MessageUpdateEvent(fingerPrint, content);
            } else {
                return null;
            }
        } catch (ClassCastException | IllegalArgumentException | IllegalStateException | JsonParseException
                 | NullPointerException e) {
            // Exceptions without a message get a fixed text so the log line stays readable.
            String message = e.getLocalizedMessage();
            if (message == null) {
                message = "Error while parsing message";
            }
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "message:updated: " + json + "\n" + message + " ignoring...");
            return null;
        }
    }
}
