/*
 * A conversation message in the form that Gson reads from the wire and the disk cache stores. The
 * final fields come from the constructor or the JSON, while read, unreadMarker, pending and extras
 * can change after the message is created. Sending and grouping state lives in transient fields
 * that neither serialization keeps. Nested types give the wire names of senders and message kinds,
 * and MessageType.TYPE_TO_CLASS maps each kind to the content class used for it.
 */
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.internal.attachment.GifAttachment;
import im.crisp.client.internal.content.FileMessageContent;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.preview.MessagePreview;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message of the conversation. Its id is the fingerprint. The transient fields are the client's
 * own state: Gson and the disk cache both leave them out.
 */
public class ChatMessage implements Serializable {

    /**
     * The TypeToken captures the generic List<MessagePreview>, which a class literal cannot
     * express, as a Type that Gson can read or write a preview list with.
     */
    public static final Type PREVIEW_LIST_TYPE = new TypeToken<List<MessagePreview>>() {
    }.getType();

    private final MessageContent content;
    private final long fingerprint;
    private final From from;
    /**
     * SerializedName overrides any naming policy the Gson instance has, so the key is always
     * is_me.
     */
    @SerializedName("is_me")
    private final boolean isMe;
    private final Sender origin;
    private final List<MessagePreview> preview;
    private final Date timestamp;
    private final MessageType type;
    /**
     * Not final, because setRead changes it after creation; isUnread returns its negation.
     */
    private boolean read;
    private final MessageUser user;
    private final boolean removed;
    private final boolean automated;
    /**
     * The constructor takes no value for it, so it is false until setUnreadMarker is called.
     */
    private boolean unreadMarker;
    /**
     * Not yet delivered to the server.
     */
    private boolean pending;
    /**
     * Properties of the message's JSON that no field holds, by name, each as its JSON text.
     */
    private HashMap<String, String> extras;

    /**
     * A message that was just read back from JSON or the cache has a null sendTimestamp and false
     * for all five flags below, whatever they held when it was written.
     */
    private transient Date sendTimestamp;
    private transient boolean delivering;
    private transient boolean deliveryFailed;
    private transient boolean isFirstMessageStreak;
    private transient boolean isLastMessageStreak;
    private transient boolean displayReadMark;

    /**
     * Takes every non-transient field except unreadMarker, pending and extras, which stay false,
     * false and null until their setters run. A new message therefore counts as delivered, and
     * passing isRead as false makes isUnread true.
     */
    public ChatMessage(MessageContent content,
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
        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = isRead;
        this.user = user;
        this.removed = isRemoved;
        this.automated = isAutomated;
    }

    public long getMessageId() {
        return fingerprint;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageType getType() {
        return type;
    }

    public Sender getOrigin() {
        return origin;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * The message's owner is its user.
     */
    public MessageOwner getOwner() {
        // The user field doubles as the owner because MessageUser implements MessageOwner; the
        // result is null when the message has no user.
        return user;
    }

    public boolean isFile() {
        // Decided by the message type alone, not by the content class; a null type gives false.
        return type == MessageType.FILE;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isUnread() {
        return !read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean hasUnreadMarker() {
        return unreadMarker;
    }

    public void setUnreadMarker(boolean unreadMarker) {
        this.unreadMarker = unreadMarker;
    }

    public boolean isDelivered() {
        return !pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Returns the stored map itself, or null when none was set. ExtraAdapterFactory sets it only
     * when it finds at least one JSON property that no field holds.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setSendTimestamp(Date sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public void setDelivering(boolean delivering) {
        this.delivering = delivering;
    }

    public void setDeliveryFailed(boolean deliveryFailed) {
        this.deliveryFailed = deliveryFailed;
    }

    public void setFirstMessageStreak(boolean firstMessageStreak) {
        isFirstMessageStreak = firstMessageStreak;
    }

    public void setLastMessageStreak(boolean lastMessageStreak) {
        isLastMessageStreak = lastMessageStreak;
    }

    public void setDisplayReadMark(boolean displayReadMark) {
        this.displayReadMark = displayReadMark;
    }

    /**
     * Who sent the message.
     */
    public enum From {
        /**
         * SerializedName maps the wire strings user and operator to these constants; Gson reads an
         * unknown string as null.
         */
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }

    /**
     * Where the message comes from, as its wire value; the type is null for a value this client
     * does not know.
     */
    public static final class Sender implements Serializable {

        private final SenderType type;
        private final String value;

        /**
         * Copies the type's wire value, so getType and getValue agree; a null type throws
         * NullPointerException here.
         */
        public Sender(SenderType type) {
            this.type = type;
            this.value = type.value;
        }

        /**
         * Keeps the raw value even when fromValue finds no match. An unknown origin such as "web"
         * is kept with a null type, and its value can still be written back.
         */
        public Sender(String value) {
            this.type = SenderType.fromValue(value);
            this.value = value;
        }

        public SenderType getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public enum SenderType {
            CHAT("chat"),
            LOCAL("local");

            private final String value;

            SenderType(String value) {
                this.value = value;
            }

            /**
             * Scans both constants and calls equals on each constant's own value, so a null
             * argument gives null rather than an exception.
             */
            private static SenderType fromValue(String value) {
                for (SenderType type : values()) {
                    if (type.value.equals(value)) {
                        return type;
                    }
                }
                return null;
            }
        }
    }

    /**
     * The kinds of message; TYPE_TO_CLASS names the content class of each type this client reads.
     */
    public enum MessageType {
        @SerializedName("text")
        TEXT,
        @SerializedName("file")
        FILE,
        @SerializedName("animation")
        ANIMATION,
        @SerializedName("audio")
        AUDIO,
        @SerializedName("picker")
        PICKER,
        @SerializedName("field")
        FIELD,
        @SerializedName("carousel")
        CAROUSEL;

        /**
         * Only TEXT, FILE and ANIMATION have entries, so get returns null for AUDIO, PICKER, FIELD
         * and CAROUSEL. The map is read-only, so put throws UnsupportedOperationException.
         */
        public static final Map<MessageType, Class<? extends MessageContent>> TYPE_TO_CLASS;

        static {
            Map<MessageType, Class<? extends MessageContent>> map = new EnumMap<>(MessageType.class);
            map.put(TEXT, TextContent.class);
            map.put(FILE, FileMessageContent.class);
            map.put(ANIMATION, GifAttachment.class);
            TYPE_TO_CLASS = Collections.unmodifiableMap(map);
        }
    }
}
