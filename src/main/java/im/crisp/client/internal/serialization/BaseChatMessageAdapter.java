/*
 * Turns a JSON chat message object into a message of type T, which each subclass builds in
 * createMessage from the parsed fields. Required fields are read first, optional flags default to
 * false, and the content is parsed last according to the message type. Malformed input is logged
 * with the subclass tag and the raw JSON and turned into a null result instead of an exception, so
 * callers must handle null for messages that could not be read.
 */
package im.crisp.client.internal.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.preview.MessagePreview;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Base class to deserialize {@link ChatMessage} objects to conform with our Gson configuration.
 */
abstract class BaseChatMessageAdapter<T> implements JsonDeserializer<T> {

    /**
     * Label put in front of every log line; subclasses set it in their constructor, and it prints
     * as null if left unset.
     */
    protected String tag;

    public BaseChatMessageAdapter() {
    }

    /**
     * Create a concrete {@link ChatMessage} object implementation.
     */
    public abstract T createMessage(MessageContent content,
                                    long fingerPrint,
                                    ChatMessage.From from,
                                    boolean isMe,
                                    ChatMessage.Sender origin,
                                    List<MessagePreview> preview,
                                    Date timestamp,
                                    ChatMessage.MessageType type,
                                    boolean isRead,
                                    MessageUser user,
                                    boolean isRemoved,
                                    boolean isAutomated);

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            JsonObject jsonObject = json.getAsJsonObject();

            JsonPrimitive fingerPrintElement = jsonObject.getAsJsonPrimitive("fingerprint");
            long fingerPrint = fingerPrintElement.getAsLong();

            JsonPrimitive fromElement = jsonObject.getAsJsonPrimitive("from");
            ChatMessage.From from = context.deserialize(fromElement, ChatMessage.From.class);

            // Optional flags like this one are false when the key is absent, but a key present
            // with a JSON null value fails the cast to JsonPrimitive, and the ClassCastException
            // drops the whole message through the catch below.
            boolean isMe = jsonObject.has("is_me") && jsonObject.getAsJsonPrimitive("is_me").getAsBoolean();

            ChatMessage.Sender origin;
            if (jsonObject.has("origin") && !jsonObject.get("origin").isJsonNull()) {
                JsonPrimitive originElement = jsonObject.getAsJsonPrimitive("origin");
                origin = context.deserialize(originElement, ChatMessage.Sender.class);
            } else {
                // A missing or null origin falls back to a CHAT sender, so createMessage never
                // receives a null origin.
                origin = new ChatMessage.Sender(ChatMessage.Sender.SenderType.CHAT);
            }

            // Unlike origin, an absent or null preview stays null rather than becoming an empty
            // list.
            List<MessagePreview> preview = null;
            if (jsonObject.has("preview") && !jsonObject.get("preview").isJsonNull()) {
                JsonArray previewElement = jsonObject.getAsJsonArray("preview");
                preview = context.deserialize(previewElement, ChatMessage.PREVIEW_LIST_TYPE);
            }

            boolean isRead = jsonObject.has("read") && jsonObject.getAsJsonPrimitive("read").getAsBoolean();

            JsonElement timestampElement = jsonObject.getAsJsonPrimitive("timestamp");
            Date timestamp = context.deserialize(timestampElement, Date.class);

            JsonObject userElement = jsonObject.getAsJsonObject("user");
            MessageUser user = context.deserialize(userElement, MessageUser.class);

            boolean isRemoved = jsonObject.has("removed") && jsonObject.getAsJsonPrimitive("removed").getAsBoolean();

            boolean isAutomated = jsonObject.has("automated") && jsonObject.getAsJsonPrimitive("automated").getAsBoolean();

            JsonElement typeElement = jsonObject.getAsJsonPrimitive("type");
            ChatMessage.MessageType messageType = context.deserialize(typeElement, ChatMessage.MessageType.class);
            // The type decides both how content is parsed and which class it becomes; a type with
            // no entry in TYPE_TO_CLASS is logged and the message dropped.
            Class<? extends MessageContent> messageContentType = ChatMessage.MessageType.TYPE_TO_CLASS.get(messageType);

            if (messageContentType == null) {
                Crisp.log(Logger.Level.ERROR, "Crisp", tag +
                        ": type field - expected one of [text, file, animation, audio, picker, field, carousel] " +
                        "found " + messageType + ", ignoring...");
                return null;
            }
            MessageContent content;
            JsonElement contentElement = jsonObject.get("content");
            if (messageType == ChatMessage.MessageType.TEXT) {
                // Text content must be a plain JSON string, e.g. "content": "hi" gives
                // TextContent("hi"); any other shape yields null content, which drops the message
                // without a log line.
                if (contentElement.isJsonPrimitive() && contentElement.getAsJsonPrimitive().isString()) {
                    content = new TextContent(contentElement.getAsString());
                } else {
                    content = null;
                }
            } else {
                // Other types need an object here: a missing content key gives a
                // NullPointerException and a string or array an IllegalStateException, both caught
                // below.
                content = context.deserialize(contentElement.getAsJsonObject(), messageContentType);
            }
            if (content != null) {
                return createMessage(content, fingerPrint, from, isMe, origin, preview, timestamp, messageType, isRead, user, isRemoved, isAutomated);
            } else {
                return null;
            }
        } catch (ClassCastException | IllegalArgumentException | IllegalStateException | JsonParseException
                 | NullPointerException e) {
            // Some exceptions carry no message, so a fixed text keeps the log line readable.
            String message = e.getLocalizedMessage();
            if (message == null) {
                message = "Error while parsing message";
            }
            Crisp.log(Logger.Level.ERROR, "Crisp", tag + ": " + json + "\n" + message + " ignoring...");
            return null;
        }
    }
}
