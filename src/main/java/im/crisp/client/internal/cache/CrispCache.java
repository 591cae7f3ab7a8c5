/*
 * Keeps the chat client's state on disk through a DiskCache and mirrors it in memory. Every value
 * is stored as one Java-serialized object under a key made of a prefix, an underscore and a scope:
 * the lowercased website id, the current session id, a message id or an upload id. The website is
 * the root of this scheme. Changing it rebuilds every mirror from disk, and session-scoped values
 * can only be read or written once a session is loaded. Mutators write to disk first and change
 * memory only after the commit succeeds. All state is guarded by the instance monitor.
 */
package im.crisp.client.internal.cache;

import android.content.Context;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.external.notification.CrispNotificationClient;
import im.crisp.client.internal.content.FileMessageContent;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.MessageOwner;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;
import im.crisp.client.internal.util.CacheObjectInputStream;
import im.crisp.client.internal.util.DateUtils;
import im.crisp.client.internal.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

import unnamed.CacheEditor;
import unnamed.CacheEntry;
import unnamed.ChatMessageComparator;
import unnamed.DataFormatException;
import unnamed.DiskCache;

/**
 * A single instance is created by getOrCreate and reached through getInstance. Callers synchronize
 * on it, so one monitor guards the in-memory lists and the disk writes together.
 */
public final class CrispCache {

    /**
     * Stays null until getOrCreate runs for the first time; getInstance returns it as is.
     */
    private static CrispCache instance;

    /**
     * Upload entries are keyed by the upload event id, for example "upload_<id>", not by website
     * or session.
     */
    private static final String UPLOAD_KEY = "upload";

    /**
     * Appended to the canonical path of the context cache directory to form the directory the
     * DiskCache opens.
     */
    private static final String CACHE_DIR_PATH = "/im.crisp.client/cache/data";
    /**
     * Joins a key prefix and its scope. Message id 42 is stored as "message_42", and the pending
     * ids of session S as "messages_pending_S".
     */
    private static final char KEY_SEPARATOR = '_';
    /**
     * Stored under the bare key with no scope, because its value is what scopes most other keys.
     */
    private static final String WEBSITE_KEY = "website";
    /**
     * Written under "settings_<website>" by saveSettings; the bare key is only read by
     * loadDefaultSettings.
     */
    private static final String SETTINGS_KEY = "settings";
    /**
     * Written under "session_<website>" by setSession; the bare key is only read by
     * loadDefaultSession.
     */
    private static final String SESSION_KEY = "session";
    private static final String TOKEN_KEY = "token";
    /**
     * Scoped by website, unlike the notification token, which uses its bare key.
     */
    private static final String NOTIFICATION_ENABLED_KEY = "notification_enabled";
    /**
     * Scoped by session id, so it is only reachable while a session is loaded.
     */
    private static final String NOTIFICATION_STATUS_KEY = "notification_status";
    private static final String NOTIFICATION_TOKEN_KEY = "notification_token";
    private static final String MESSAGES_KEY = "messages";
    /**
     * Resolves to "messages_pending", and is then scoped by session id.
     */
    private static final String MESSAGES_PENDING_KEY = MESSAGES_KEY + KEY_SEPARATOR + "pending";
    private static final String MESSAGE_KEY = "message";

    /**
     * Works out to 10 * 1024 * 1024 = 10485760 bytes.
     */
    private static final int MAX_FILE_SIZE = 10 * 1024 * 1024; // 10 MB
    private static final int RETRY_LIMIT = 2;

    /**
     * Set in the constructor; every read and write below goes through it.
     */
    private DiskCache diskCache;
    /**
     * Tri-state. Null means nothing is stored or nothing is loaded yet, and isNotificationsEnabled
     * reports null as false.
     */
    private Boolean notificationsEnabled;
    /**
     * Null means no status is stored for the session; loadNotificationPermission reports that as
     * NONE.
     */
    private CrispNotificationClient.PermissionStatus permissionStatus;
    /**
     * Kept index-aligned with messageIds: messages.get(i) is the message whose id is
     * messageIds.get(i). findMessage, replaceMessage and deleteMessage all rely on this.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Index-aligned with pendingMessageIds in the same way messages is aligned with messageIds.
     */
    private ArrayList<ChatMessage> pendingMessages;
    private SettingsEvent settings;
    private SessionJoinedEvent session;
    private String token;
    private String notificationToken;
    private String website;
    /**
     * The website lowercased with Locale.ROOT, used in every website-scoped key, so ids that
     * differ only in case share the same entries.
     */
    private String websiteLowerCase;
    /**
     * Id of the one registered upload, or null. It starts null on every instance, so only uploads
     * registered through setUploadEvent on this instance are tracked.
     */
    private String uploadId = null;
    private ArrayList<Long> messageIds;
    private ArrayList<Long> pendingMessageIds;

    /**
     * @param context The context you might need for creating your cache
     */
    private CrispCache(Context context) {
        // The cache directory comes from the Android context, so the data lives under the app's
        // own cache directory.
        File cacheDir = context.getCacheDir();
        try {
            String cacheDirPath = cacheDir.getCanonicalPath() + CACHE_DIR_PATH;
            File dirChatCache = new File(cacheDirPath);
            diskCache = DiskCache.open(dirChatCache);

            // getWebsite reads the bare website key. Only when none is stored are the default
            // settings consulted.
            if (getWebsite() == null) {
                SettingsEvent settingsEvent = loadDefaultSettings();
                if (settingsEvent != null) {
                    // Found default settings, retrieve the website and load its caches
                    onSettingsChanged(settingsEvent);
                    return;
                }
            }
            // Used both when a website was already stored and when no default settings exist; with
            // no website the scoped keys use a null scope.
            reloadCache();
        } catch (IOException e) {
            // A failure to resolve the path or open the disk cache is only logged; the constructor
            // still completes.
            Crisp.logException("Crisp", e);
        }
    }

    /**
     * Rebuilds every in-memory mirror for the current website. The session must load before the
     * permission status and the message ids, because their keys use the session id. loadMessageIds
     * with refresh=true also reloads messages, pending ids and pending messages. Without a session
     * the lists are set to empty rather than null, so later list operations such as isEmpty and
     * contains still work.
     */
    private void reloadCache() {
        loadNotificationsEnabled(true);
        loadNotificationToken(true);
        loadSettings(true);
        loadToken(true);
        if (loadSession(true) != null) {
            loadNotificationPermission(true);
            loadMessageIds(true);
        } else {
            permissionStatus = null;
            messageIds = new ArrayList<>(0);
            messages = new ArrayList<>(0);
            pendingMessageIds = new ArrayList<>(0);
            pendingMessages = new ArrayList<>(0);
        }
        // The upload registration does not carry over: a registered upload has its entry removed
        // and uploadId is cleared.
        clearUpload();
    }

    /**
     * Replaces the whole pending-id list for the session. Callers pass an edited copy, so memory
     * is only changed after this returns true.
     */
    private boolean setPendingMessages(ArrayList<Long> pendingMessageIds) {
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to set pending messages");
            return false;
        }

        // At DEBUG level or finer, session ids and website ids are included in log messages;
        // otherwise they are left out.
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        String sessionId = session.getSessionId();
        try {
            // DiskCache.edit returns null while another edit of the same key is open; that case is
            // logged and reported as false.
            CacheEditor editor = diskCache.edit(MESSAGES_PENDING_KEY + KEY_SEPARATOR + sessionId);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(pendingMessageIds);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set pending messages for session " + (isDebugLevel ? (sessionId + " ") : "")
                                + "for website" + (isDebugLevel ? (" " + websiteLowerCase) : "") +
                                ", another cache edit is in progress...");
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Returns the ordered message ids of the current session, reading them from disk only when
     * they are not loaded yet or a refresh is asked for. Without a session it returns an empty
     * list without touching disk. A missing entry or a read failure also yields an empty list.
     */
    private synchronized ArrayList<Long> loadMessageIds(boolean refreshCache) {
        if (session == null) {
            messageIds = new ArrayList<>(0);
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to get messages");
            return messageIds;
        }

        // A reload cascades with the same flag: messages are rebuilt from these ids, and the
        // pending ids and pending messages follow.
        if (messageIds == null || refreshCache) {
            try {
                CacheEntry messageCacheEntry = diskCache.get(MESSAGES_KEY + KEY_SEPARATOR + session.getSessionId());
                if (messageCacheEntry == null) {
                    messageIds = new ArrayList<>(0);
                } else {
                    // Every entry in this class is written with a single stream, so only
                    // streams[0] is read.
                    ObjectInputStream cacheMessageObjectInputStream = new ObjectInputStream(messageCacheEntry.streams[0]);
                    @SuppressWarnings("unchecked")
                    List<Long> storedMessagesIds = (List<Long>) cacheMessageObjectInputStream.readObject();
                    // Copied into an ArrayList so that the later in-place add and remove calls
                    // work whatever list type was stored.
                    messageIds = new ArrayList<>(storedMessagesIds);
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logException("Crisp", e);
                messageIds = new ArrayList<>(0);
            }
            loadMessages(refreshCache);
            loadPendingMessageIds(refreshCache);
        }

        return messageIds;
    }

    /**
     * Deletes the session's stored permission status. With no status in memory there is nothing to
     * remove, and it returns true. The field is cleared only when DiskCache.remove reports true.
     */
    private boolean clearNotificationStatus() {
        if (permissionStatus == null) {
            return true; // no notifications status to remove
        }
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to clear notifications permissions");
            return false;
        }
        try {
            String sessionId = session.getSessionId();
            if (diskCache.remove(NOTIFICATION_STATUS_KEY + KEY_SEPARATOR + sessionId)) {
                permissionStatus = null;
                return true;
            }
            boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "An unknown error occurred while trying to clear notifications permissions" +
                            " of session " + (isDebugLevel ? (sessionId + " ") : "") + "for website" +
                            (isDebugLevel ? (" " + websiteLowerCase) : ""));
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Deletes the session's stored pending-id list. An empty in-memory list is taken to mean
     * nothing is stored. The list is reset only when DiskCache.remove reports true; the pending
     * messages themselves are handled by clearAllMessages.
     */
    private boolean clearPendingMessages() {
        if (pendingMessageIds.isEmpty()) {
            return true; // no pending messages to remove
        }
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to clear pending messages");
            return false;
        }
        try {
            String sessionId = session.getSessionId();
            if (diskCache.remove(MESSAGES_PENDING_KEY + KEY_SEPARATOR + sessionId)) {
                pendingMessageIds = new ArrayList<>(0);
                return true;
            }
            boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "An unknown error occurred while trying to clear pending messages" +
                            " of session " + (isDebugLevel ? (sessionId + " ") : "") + "for website" +
                            (isDebugLevel ? (" " + websiteLowerCase) : ""));
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Save whether Crisp notifications are enabled or not for the current website.
     *
     * @param notificationsEnabled the notifications state
     * @return {@code true} if the state was saved, {@code false} if an error occurred
     * @see CrispCache#loadNotificationsEnabled(boolean)
     */
    private boolean saveNotificationsEnabled(boolean notificationsEnabled) {
        // Only the disk entry is written here; setNotificationsEnabled updates the field after
        // this succeeds.
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            CacheEditor editor = diskCache.edit(NOTIFICATION_ENABLED_KEY
                    + KEY_SEPARATOR + websiteLowerCase);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(notificationsEnabled);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to " + (notificationsEnabled ? "enable" : "disable")
                                + " notifications for website"
                                + (isDebugLevel ? (" " + websiteLowerCase) : "") +
                                ", another cache edit is in progress...");
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Returns the cached pending ids and loads them only if they were never loaded.
     */
    private ArrayList<Long> getPendingMessageIds() {
        return loadPendingMessageIds(false);
    }

    /**
     * Works on a copy taken under the lock and returns true at the first message that reports
     * isUnread.
     */
    public boolean hasUnreadMessages() {
        synchronized (this) {
            List<ChatMessage> messages = new ArrayList<>(this.messages);
            for (ChatMessage message : messages) {
                if (message.isUnread()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds a new message, persists it and keeps both index-aligned lists sorted. A duplicate id is
     * rejected. The message goes into a sorted copy, and its position there becomes the insert
     * index for both the ids and the messages. If the message before it has the same owner user
     * id, that message stops being last in its group and is rewritten; otherwise the new message
     * starts a group. Disk writes happen in order (message file, id list, then pending list if
     * undelivered), and memory changes only after all of them succeed.
     */
    public synchronized boolean addMessage(ChatMessage message) {
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        long messageId = message.getMessageId();
        if (containsMessage(messageId)) {
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "Message " + (isDebugLevel ? (messageId + " ") : "") + "already exits, abort adding...");
            return false;
        }

        ArrayList<ChatMessage> messages = new ArrayList<>(this.messages);
        messages.add(message);

        // Sorting a copy gives the position without touching this.messages. If the copy places the
        // new message at index 2, the message at index 1 becomes the previous message and the id
        // goes to index 2 of messageIds.
        Collections.sort(messages, new ChatMessageComparator());
        int insertIndex = messages.indexOf(message);

        MessageOwner messageOwner = message.getOwner();
        boolean wasDelivered = message.isDelivered();
        boolean shouldAcknowledgeMessage = false;
        ChatMessage previousMessage = null;
        // Messages with the id -10003L skip the grouping step entirely.
        if (messageId != -10003L) {
            String messageOwnerId = messageOwner.getUserId();
            previousMessage = insertIndex > 0 ? messages.get(insertIndex - 1) : null;
            MessageOwner previousMessageOwner = previousMessage != null ? previousMessage.getOwner() : null;
            String previousMessageOwnerId = previousMessageOwner != null ? previousMessageOwner.getUserId() : null;
            // Owner ids are compared with Objects.equals, so two owners with null user ids count
            // as the same user.
            if (previousMessage != null && Objects.equals(messageOwnerId, previousMessageOwnerId)) { // Last message belongs to the same user
                previousMessage.setLastMessageStreak(false);
                // The rewritten previous message is only reported to the controller at the end,
                // after the new message has been stored in memory.
                shouldAcknowledgeMessage = replaceMessage(previousMessage, false);
            } else {
                message.setFirstMessageStreak(true);
            }
        }

        // The checks short-circuit: a failed message write stops the id list write. When the
        // message was already delivered, addPendingMessage is not called at all.
        if (!saveMessage(message) || !insertMessageId(messageId, insertIndex)
                || !(wasDelivered || addPendingMessage(messageId))) {
            return false;
        }

        // Inserting at the same index in both lists keeps messageIds and messages aligned.
        messageIds.add(insertIndex, messageId);
        if (!wasDelivered) {
            pendingMessageIds.add(messageId);
            pendingMessages.add(message);
        }
        this.messages.add(insertIndex, message);

        if (shouldAcknowledgeMessage) {
            // The controller is notified only after both lists hold the new message, so listeners
            // see a consistent cache.
            CrispController.getInstance().onMessageUpdated(previousMessage);
        }

        return true;
    }

    /**
     * Stores or deletes the website-scoped token. A null argument deletes it. With no token in
     * memory, the delete counts as already done and disk is not touched. The field changes only
     * after the disk operation succeeds.
     */
    public synchronized boolean setToken(String token) {
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            if (token == null) {
                // Delete saved token
                if (this.token == null || diskCache.remove(TOKEN_KEY + KEY_SEPARATOR + websiteLowerCase)) {
                    this.token = null;
                    Crisp.log(Logger.Level.INFO, "Crisp",
                            "Crisp token has been reset for website"
                                    + (isDebugLevel ? (" " + websiteLowerCase) : ""));
                } else {
                    Crisp.log(Logger.Level.ERROR, "Crisp",
                            "An unknown error has occurred while trying to reset Crisp token for website"
                                    + (isDebugLevel ? (" " + websiteLowerCase) : ""));
                    return false;
                }
                return true;
            }

            CacheEditor editor = diskCache.edit(TOKEN_KEY + KEY_SEPARATOR + websiteLowerCase);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(token);
                cacheMessageObjectOutputStream.close();
                editor.commit();
                this.token = token;
                Crisp.log(Logger.Level.INFO, "Crisp",
                        "Crisp token has been set for website"
                                + (isDebugLevel ? (" " + websiteLowerCase) : ""));
            } else {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set Crisp token for website"
                                + (isDebugLevel ? (" " + websiteLowerCase) : "") +
                                ", another cache edit is in progress...");
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Reset the session of the current website
     *
     * @return {@code false} on error, {@code true} if the session was reset
     */
    public synchronized boolean resetSession() {
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        if (this.session == null) {
            Crisp.log(Logger.Level.WARN, "Crisp",
                    "Session has already been reset for website"
                            + (isDebugLevel ? (" " + websiteLowerCase) : "") + ", ignoring...");
            return true;
        }
        try {
            if (!clearAllMessages() || !clearUpload() || !clearNotificationStatus()
                    || !diskCache.remove(SESSION_KEY + KEY_SEPARATOR + websiteLowerCase)) {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "An unknown error occurred while trying to reset session for website"
                                + (isDebugLevel ? (" " + websiteLowerCase) : ""));
                return false;
            }
            this.session = null;
            Crisp.log(Logger.Level.INFO, "Crisp",
                    "Session reset for website"
                            + (isDebugLevel ? (" " + websiteLowerCase) : ""));
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Returns null for ids not in messageIds.
     */
    public synchronized ChatMessage getMessage(long messageId) {
        return findMessage(messageId);
    }

    /**
     * Rebuilds pendingMessages from pendingMessageIds by loading each message file. Ids whose file
     * is missing or unreadable are dropped from the in-memory id list through the iterator, which
     * keeps both lists aligned; the stored pending list is not rewritten. pendingMessageIds must
     * already be loaded.
     */
    public synchronized ArrayList<ChatMessage> loadPendingMessages(boolean refreshCache) {
        if (pendingMessages == null || refreshCache) {
            pendingMessages = new ArrayList<>(pendingMessageIds.size());
            for (ListIterator<Long> iter = pendingMessageIds.listIterator(); iter.hasNext(); ) {
                long messageId = iter.next();
                ChatMessage message = loadMessage(messageId);
                if (message != null) {
                    pendingMessages.add(message);
                } else {
                    iter.remove();
                }
            }
        }
        return pendingMessages;
    }

    /**
     * Returns the cached session unless a refresh is asked for. A missing entry is logged as a
     * warning, and every read failure, including DataFormatException from CacheObjectInputStream,
     * leaves the session null.
     */
    public synchronized SessionJoinedEvent loadSession(boolean refreshCache) {
        if (session != null && !refreshCache) {
            return session;
        }
        try {
            CacheEntry sessionCacheEntry = diskCache.get(SESSION_KEY + KEY_SEPARATOR + websiteLowerCase);
            if (sessionCacheEntry == null) {
                boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
                Crisp.log(Logger.Level.WARN, "Crisp", "Session not found for website" + (isDebugLevel ? (" " + websiteLowerCase) : ""));
                session = null;
            } else {
                try {
                    session = (SessionJoinedEvent) new CacheObjectInputStream(sessionCacheEntry.streams[0]).readObject();
                } catch (DataFormatException e) {
                    Crisp.logException("Crisp", e);
                    session = null;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            Crisp.logException("Crisp", e);
            session = null;
        }
        return session;
    }

    /**
     * Same pattern as loadSession for the website-scoped settings; a missing entry and a failed
     * read both give null, with only the failure logged.
     */
    public synchronized SettingsEvent loadSettings(boolean refreshCache) {
        if (settings != null && !refreshCache) {
            return settings;
        }
        try {
            CacheEntry settingsCacheEntry = diskCache.get(SETTINGS_KEY + KEY_SEPARATOR + websiteLowerCase);
            if (settingsCacheEntry == null) {
                settings = null;
            } else {
                CacheObjectInputStream inputStream = new CacheObjectInputStream(settingsCacheEntry.streams[0]);
                try {
                    settings = (SettingsEvent) inputStream.readObject();
                } catch (DataFormatException e) {
                    Crisp.logException("Crisp", e);
                    settings = null;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            Crisp.logException("Crisp", e);
            settings = null;
        }
        return settings;
    }

    /**
     * A null token is never cached, so every call reads disk again until a token is stored.
     */
    public synchronized String loadToken(boolean refreshCache) {
        if (token == null || refreshCache) {
            try {
                CacheEntry tokenCacheEntry = diskCache.get(TOKEN_KEY + KEY_SEPARATOR + websiteLowerCase);
                if (tokenCacheEntry == null) {
                    token = null;
                } else {
                    ObjectInputStream tokenObjectInputStream = new ObjectInputStream(tokenCacheEntry.streams[0]);
                    token = (String) tokenObjectInputStream.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logException("Crisp", e);
                token = null;
            }
        }
        return token;
    }

    /**
     * Returns the cached list itself, not a copy, so callers see later in-place changes.
     */
    public synchronized ArrayList<ChatMessage> getMessages() {
        return loadMessages(false);
    }

    /**
     * Splits the messages, in stored order, into runs by day. A run is keyed by the timestamp of
     * its first message, and each new message is compared with that first date, not with the
     * previous message. For example, if isSameDay holds between the first and second message but
     * not between the first and third, the map gets two entries, keyed by the first and third
     * timestamps. An empty list gives an empty map.
     */
    public synchronized TreeMap<Date, ArrayList<ChatMessage>> groupMessagesByDate() {
        TreeMap<Date, ArrayList<ChatMessage>> messagesByDate = new TreeMap<>();
        List<ChatMessage> messages = new ArrayList<>(getMessages());
        Date lastDate = null;
        ArrayList<ChatMessage> lastMessages = null;
        for (ChatMessage message : messages) {
            Date messageDate = message.getTimestamp();
            if (lastDate == null) {
                lastDate = messageDate;
                lastMessages = new ArrayList<>(Collections.singletonList(message));
            } else {
                if (DateUtils.isSameDay(lastDate, messageDate)) {
                    lastMessages.add(message);
                } else {
                    // A run is stored only when the next one starts; the last open run is stored
                    // after the loop.
                    messagesByDate.put(lastDate, lastMessages);
                    lastDate = messageDate;
                    lastMessages = new ArrayList<>(Collections.singletonList(message));
                }
            }
        }
        if (lastDate != null && !messagesByDate.containsKey(lastDate)) {
            messagesByDate.put(lastDate, lastMessages);
        }
        return messagesByDate;
    }

    public synchronized String getNotificationToken() {
        return loadNotificationToken(false);
    }

    /**
     * Returns NONE both when no session is loaded and when no status is stored.
     */
    public CrispNotificationClient.PermissionStatus getNotificationPermission() {
        return loadNotificationPermission(false);
    }

    public synchronized ArrayList<ChatMessage> getPendingMessages() {
        return loadPendingMessages(false);
    }

    /**
     * Reads the registered upload event back from disk; with no upload registered it returns null.
     * A missing or unreadable entry also clears uploadId, so setUploadEvent can accept a new
     * upload.
     */
    public synchronized BucketUrlUploadGenerateEvent loadUploadEvent() {
        if (uploadId == null) {
            return null;
        }
        BucketUrlUploadGenerateEvent uploadEvent = null;
        try {
            CacheEntry uploadEventCacheEntry = diskCache.get(UPLOAD_KEY + KEY_SEPARATOR + uploadId);
            if (uploadEventCacheEntry == null) {
                uploadId = null;
                return uploadEvent;
            } else {
                try {
                    uploadEvent = (BucketUrlUploadGenerateEvent) new CacheObjectInputStream(uploadEventCacheEntry.streams[0]).readObject();
                } catch (DataFormatException e) {
                    uploadId = null;
                    Crisp.logException("Crisp", e);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            uploadId = null;
            Crisp.logException("Crisp", e);
        }
        return uploadEvent;
    }

    public synchronized SessionJoinedEvent getSession() {
        return loadSession(false);
    }

    /**
     * Reads the session under the bare session key, not the website-scoped one. A missing entry
     * gives null, and read failures are logged and also give null. onSettingsChanged uses it.
     */
    public synchronized SessionJoinedEvent loadDefaultSession() {
        SessionJoinedEvent session = null;
        try {
            CacheEntry sessionCacheEntry = diskCache.get(SESSION_KEY);
            if (sessionCacheEntry == null) {
                return null;
            } else {
                session = (SessionJoinedEvent) new CacheObjectInputStream(sessionCacheEntry.streams[0]).readObject();
            }
        } catch (IOException | ClassNotFoundException | DataFormatException e) {
            Crisp.logException("Crisp", e);
        }
        return session;
    }

    public synchronized SettingsEvent getSettings() {
        return loadSettings(false);
    }

    /**
     * Reads settings under the bare settings key; the constructor uses this when no website is
     * stored. Failures are logged and give null.
     */
    public synchronized SettingsEvent loadDefaultSettings() {
        SettingsEvent settings = null;
        try {
            CacheEntry settingsCacheEntry = diskCache.get(SETTINGS_KEY);
            if (settingsCacheEntry == null) {
                return null;
            } else {
                settings = (SettingsEvent) new CacheObjectInputStream(settingsCacheEntry.streams[0]).readObject();
            }
        } catch (IOException | ClassNotFoundException | DataFormatException e) {
            Crisp.logException("Crisp", e);
        }
        return settings;
    }

    public synchronized String getToken() {
        return loadToken(false);
    }

    /**
     * Loads the website once from the bare key and sets the lowercased form with it. A miss is not
     * cached, so a null result reads disk again on the next call.
     */
    public synchronized String getWebsite() {
        if (website == null) {
            try {
                CacheEntry websiteCacheEntry = diskCache.get(WEBSITE_KEY);
                if (websiteCacheEntry == null) {
                    website = null;
                    websiteLowerCase = null;
                } else {
                    ObjectInputStream cacheMessageObjectInputStream = new ObjectInputStream(websiteCacheEntry.streams[0]);
                    website = (String) cacheMessageObjectInputStream.readObject();
                    websiteLowerCase = website.toLowerCase(Locale.ROOT);
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logException("Crisp", e);
                website = null;
                websiteLowerCase = null;
            }
        }
        return website;
    }

    /**
     * Returns true at the first message that is delivered and not hidden according to
     * MessageUtils.isHidden, scanning a copy taken under the lock.
     */
    public boolean hasUnacknowledgedMessage() {
        synchronized (this) {
            List<ChatMessage> messages = new ArrayList<>(this.messages);
            for (ChatMessage message : messages) {
                if (message.isDelivered() && !MessageUtils.isHidden(message)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first message in stored order whose content is visible, skipping any message
     * with the id -10002L; returns null if none qualifies.
     */
    public ChatMessage getLatestMessage() {
        synchronized (this) {
            List<ChatMessage> messages = new ArrayList<>(this.messages);
            for (ChatMessage message : messages) {
                if (message.getMessageId() == -10002L) {
                    continue;
                }
                if (message.getContent().isVisible()) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Removes one message file. An IOException is logged and reported as false; callers here
     * ignore the result.
     */
    private boolean removeMessageFile(long messageId) {
        boolean isRemoved = false;
        try {
            isRemoved = diskCache.remove(MESSAGE_KEY + KEY_SEPARATOR + messageId);
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return isRemoved;
    }

    /**
     * Keeps, in stored order, the messages whose origin type is LOCAL and that
     * MessageUtils.isHidden does not hide.
     */
    public synchronized List<ChatMessage> getLocalMessages() {
        List<ChatMessage> messagesCopy = new ArrayList<>(this.messages);
        List<ChatMessage> filteredMessages = new ArrayList<>(messagesCopy.size());

        for (ChatMessage message : messagesCopy) {
            if (message.getOrigin().getType() == ChatMessage.Sender.SenderType.LOCAL
                    && !MessageUtils.isHidden(message)) {
                filteredMessages.add(message);
            }
        }

        return filteredMessages;
    }

    /**
     * Returns null until getOrCreate has run.
     */
    public static CrispCache getInstance() {
        return instance;
    }

    /**
     * Persists the pending-id list without messageId. It returns false, without writing, when the
     * id was not pending. Memory is left alone; callers remove the id from both pending lists
     * afterwards.
     */
    private boolean removePendingMessage(long messageId) {
        ArrayList<Long> pendingMessageIds = new ArrayList<>(this.pendingMessageIds);
        return pendingMessageIds.remove(Long.valueOf(messageId)) && setPendingMessages(pendingMessageIds);
    }

    /**
     * The content of every message that reports isFile is cast to FileMessageContent.
     */
    public synchronized ArrayList<FileMessageContent> getFileMessages() {
        List<ChatMessage> messages = new ArrayList<>(getMessages());
        ArrayList<FileMessageContent> contents = new ArrayList<>(messages.size());
        for (ChatMessage message : messages) {
            if (message.isFile()) {
                contents.add((FileMessageContent) message.getContent());
            }
        }
        return contents;
    }

    /**
     * The notification token uses the bare key, so it is shared by all websites. An edit conflict
     * returns false without logging.
     */
    private boolean writeNotificationToken(String notificationToken) {
        try {
            CacheEditor editor = diskCache.edit(NOTIFICATION_TOKEN_KEY);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(notificationToken);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Persists a copy of messageIds without the id. It fails without writing when the id is
     * absent; deleteMessage updates memory afterwards.
     */
    private boolean removeMessageId(long messageId) {
        ArrayList<Long> messageIds = new ArrayList<>(this.messageIds);
        return messageIds.remove(Long.valueOf(messageId)) && saveMessageIds(messageIds);
    }

    /**
     * The shortcut checks the message lists, not the id lists. The ids are snapshotted first
     * because clearSessionMessages and clearPendingMessages replace the id lists. Message files
     * are deleted only after both id lists are gone from disk, and a failure to delete one file is
     * ignored.
     */
    private boolean clearAllMessages() {
        if (messages.isEmpty() && pendingMessages.isEmpty()) {
            return true; // no messages to remove
        }
        List<Long> messageIds = new ArrayList<>(this.messageIds);
        List<Long> pendingMessageIds = new ArrayList<>(this.pendingMessageIds);
        boolean hasClearedCache = clearSessionMessages() && clearPendingMessages();
        if (hasClearedCache) { // Remove messages from memory, too
            messages = new ArrayList<>(0);
            for (long messageId : messageIds) {
                removeMessageFile(messageId);
            }
            pendingMessages = new ArrayList<>(0);
            for (long pendingMessageId : pendingMessageIds) {
                removeMessageFile(pendingMessageId);
            }
        }
        return hasClearedCache;
    }

    private ArrayList<Long> getMessageIds() {
        return loadMessageIds(false);
    }

    /**
     * Writes the website under the bare key; setWebsite updates the fields only after this returns
     * true.
     */
    private boolean saveWebsite(String website) {
        try {
            CacheEditor editor = diskCache.edit(WEBSITE_KEY);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(website);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Rebuilds messages from messageIds, one file per id. Ids whose file is missing or unreadable
     * are removed from the in-memory list so the two lists stay aligned; the stored id list keeps
     * them.
     */
    public synchronized ArrayList<ChatMessage> loadMessages(boolean refreshCache) {
        if (messages == null || refreshCache) {
            messages = new ArrayList<>(messageIds.size());
            for (ListIterator<Long> iter = messageIds.listIterator(); iter.hasNext(); ) {
                long messageId = iter.next();
                ChatMessage message = loadMessage(messageId);
                if (message != null) {
                    messages.add(message);
                } else {
                    iter.remove();
                }
            }
        }
        return messages;
    }

    /**
     * Like loadToken, but with the global key; a null token is re-read from disk on each call.
     */
    public synchronized String loadNotificationToken(boolean refreshCache) {
        if (notificationToken == null || refreshCache) {
            try {
                CacheEntry notificationTokenCacheEntry = diskCache.get(NOTIFICATION_TOKEN_KEY);
                if (notificationTokenCacheEntry == null) {
                    notificationToken = null;
                } else {
                    ObjectInputStream tokenObjectInputStream = new ObjectInputStream(notificationTokenCacheEntry.streams[0]);
                    notificationToken = (String) tokenObjectInputStream.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logException("Crisp", e);
                notificationToken = null;
            }
        }
        return notificationToken;
    }

    /**
     * Relies on the two lists being aligned: the id's index in messageIds is the message's index
     * in messages.
     */
    private ChatMessage findMessage(long messageId) {
        if (!this.containsMessage(messageId)) {
            return null;
        } else {
            int foundIndex = messageIds.indexOf(messageId);
            return messages.get(foundIndex);
        }
    }

    /**
     * The disk write must succeed before the field changes, so memory never shows a state that was
     * not stored.
     */
    public boolean setNotificationsEnabled(boolean notificationEnabled) {
        // Save in memory and cache
        synchronized (this) {
            if (!saveNotificationsEnabled(notificationEnabled)) {
                return false;
            }
            notificationsEnabled = notificationEnabled;
        }
        return true;
    }

    /**
     * The token is global, so setting it for one website also changes it for every other one.
     */
    public boolean setNotificationToken(String notificationToken) {
        // Save in memory and cache
        synchronized (this) {
            if (!writeNotificationToken(notificationToken)) {
                return false;
            }
            this.notificationToken = notificationToken;
            Crisp.log(Logger.Level.INFO, "Crisp", "Notification token saved");
        }
        return true;
    }

    /**
     * Depends on a loaded session, because saveNotificationPermission keys the status by session
     * id.
     */
    public boolean setNotificationPermission(CrispNotificationClient.PermissionStatus status) {
        // Save in memory and cache
        synchronized (this) {
            if (!saveNotificationPermission(status)) {
                return false;
            }
            permissionStatus = status;
        }
        return true;
    }

    /**
     * Writes the settings under the current website's key and updates the field only after the
     * commit. An edit conflict or an IOException returns false and keeps the previous settings in
     * memory.
     */
    public boolean saveSettings(SettingsEvent settings) {
        // Save in memory and cache
        synchronized (this) {
            try {
                CacheEditor settingsEditor = diskCache.edit(SETTINGS_KEY + KEY_SEPARATOR + websiteLowerCase);
                if (settingsEditor != null) {
                    OutputStream out = settingsEditor.newOutputStream();

                    ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                    cacheMessageObjectOutputStream.writeObject(settings);

                    cacheMessageObjectOutputStream.close();
                    settingsEditor.commit();

                    this.settings = settings;
                } else {
                    return false;
                }
            } catch (IOException e) {
                Crisp.logException("Crisp", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the file is missing; a read failure is logged and also gives null. The
     * load methods then drop the id.
     */
    private ChatMessage loadMessage(long messageId) {
        ChatMessage message = null;
        try {
            CacheEntry messageCacheEntry = diskCache.get(MESSAGE_KEY + KEY_SEPARATOR + messageId);
            if (messageCacheEntry == null) {
                return null;
            }
            message = (ChatMessage) new CacheObjectInputStream(messageCacheEntry.streams[0]).readObject();
        } catch (IOException | ClassNotFoundException | DataFormatException e) {
            Crisp.logException("Crisp", e);
        }
        return message;
    }

    /**
     * Reads settings stored under any id, using settingsId as given; saveSettings writes the key
     * with the lowercased website id.
     */
    public SettingsEvent loadSettingsFor(String settingsId) {
        try {
            CacheEntry settingsCacheEntry = diskCache.get(SETTINGS_KEY + KEY_SEPARATOR + settingsId);
            if (settingsCacheEntry != null) {
                return (SettingsEvent) new CacheObjectInputStream(settingsCacheEntry.streams[0]).readObject();
            }
        } catch (IOException | ClassNotFoundException | DataFormatException e) {
            Crisp.logException("Crisp", e);
        }
        return null;
    }

    /**
     * Only the id is taken from the argument; the cached instance is updated and returned. It
     * stops sending, and it stays pending unless wasDelivered. When delivered, the id comes off
     * the stored pending list before the in-memory pending lists. Null means the id is unknown, a
     * write failed, or a delivered message was not in the pending list.
     */
    public synchronized ChatMessage updateMessage(ChatMessage message, boolean wasDelivered) {
        long messageId = message.getMessageId();
        ChatMessage oldMessage = getMessage(messageId);
        if (oldMessage == null) {
            return null;
        }
        oldMessage.setDelivering(false);
        oldMessage.setPending(!wasDelivered);

        if (!replaceMessage(oldMessage, false)
                || (wasDelivered && !removePendingMessage(messageId))) {
            return null;
        }
        if (wasDelivered) {
            int indexOfMessage = pendingMessageIds.indexOf(messageId);
            if (indexOfMessage > -1) {
                pendingMessageIds.remove(indexOfMessage);
                pendingMessages.remove(indexOfMessage);
            }
        }

        return oldMessage;
    }

    /**
     * Marks each known id as read and sets its unread marker to whether it was unread just before.
     * Unknown ids are skipped, and a failed write makes the result false without stopping the
     * loop. Take A and B unread with markers, and C unread. Marking C gives C a marker, then walks
     * B and A backwards, clears both markers, saves both and reports both to the controller.
     */
    public synchronized boolean markMessagesAsRead(List<Long> messagesIds) {
        boolean didMarkAsRead = true;
        for (long messageId : messagesIds) {
            ChatMessage message = findMessage(messageId);
            if (message != null) {
                boolean wasUnread = message.isUnread();
                message.setRead(true);
                message.setUnreadMarker(wasUnread);

                if (!replaceMessage(message, false)) {
                    didMarkAsRead = false;
                } else if (wasUnread) {
                    // Clear the unread marker of all previous unread messages
                    int foundIndex = messageIds.indexOf(messageId);
                    // Only messages before the one just marked are considered, found through the
                    // aligned messageIds index.
                    List<ChatMessage> lastMessages = new ArrayList<>(messages.subList(0, foundIndex));
                    Collections.reverse(lastMessages);
                    List<ChatMessage> previousMessages = new ArrayList<>(0);
                    for (ChatMessage lastMessage : lastMessages) {
                        if (!lastMessage.isUnread() || !lastMessage.hasUnreadMarker()) {
                            continue;
                        }
                        // Add it to the list of messages to update
                        lastMessage.setUnreadMarker(false);
                        previousMessages.add(lastMessage);
                    }

                    for (ChatMessage oldMessage : previousMessages) {
                        if (replaceMessage(oldMessage, false)) {
                            CrispController.getInstance().onMessageUpdated(oldMessage);
                        }
                    }
                }
            }
        }
        return didMarkAsRead;
    }

    /**
     * The stored id list must lose the id before anything else. The message file is then removed,
     * ignoring failure, and finally the id and the message are removed at the same index from
     * memory.
     */
    public boolean deleteMessage(long messageId) {
        synchronized (this) {
            boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            if (!containsMessage(messageId)) {
                Crisp.log(Logger.Level.WARN, "Crisp",
                        "Message" + (isDebugLevel ? (" " + messageId) : "") + " not found, aborting deletion...");
                return false;
            }

            if (!removeMessageId(messageId)) {
                Crisp.log(Logger.Level.WARN, "Crisp", "Failed to remove message" + (isDebugLevel ? (" " + messageId) : ""));
                return false;
            }

            removeMessageFile(messageId);
            int indexOfMessage = messageIds.indexOf(messageId);
            if (indexOfMessage > -1) {
                messageIds.remove(indexOfMessage);
                messages.remove(indexOfMessage);
            }
            return true;
        }
    }

    /**
     * Switches the active website. The same website is ignored and returns false. A new one is
     * written under the bare key, then the fields change, then reloadCache reloads every website-
     * and session-scoped mirror under the new lowercased key. A failed write also returns false
     * and leaves the old website active.
     */
    public boolean setWebsite(String website) {
        // Save in memory and cache
        synchronized (this) {
            boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            boolean isSameWebsite = website.equals(this.website);
            if (!isSameWebsite) {
                if (saveWebsite(website)) {
                    this.website = website;
                    this.websiteLowerCase = website.toLowerCase(Locale.ROOT);
                    reloadCache();
                    Crisp.log(Logger.Level.WARN, "Crisp",
                            "Crisp is configured with website" + (isDebugLevel ? " " + website : ""));
                    return true;
                }
            } else {
                Crisp.log(Logger.Level.WARN, "Crisp",
                        "Crisp is already configured with website"
                                + (isDebugLevel ? (" " + website) : "") + ", ignoring...");
            }
        }
        return false;
    }

    /**
     * Checks the in-memory pending list only; the id is autoboxed to Long for the lookup.
     */
    public synchronized boolean isPendingMessage(long messageId) {
        return pendingMessageIds.contains(messageId);
    }

    /**
     * Deletes the session's stored id list. An empty in-memory list is taken to mean nothing is
     * stored. messageIds is reset only after DiskCache.remove reports true.
     */
    private boolean clearSessionMessages() {
        if (messageIds.isEmpty()) {
            return true; // no messages to remove
        }
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to clear messages");
            return false;
        }
        try {
            String sessionId = session.getSessionId();
            if (diskCache.remove(MESSAGES_KEY + KEY_SEPARATOR + sessionId)) {
                messageIds = new ArrayList<>(0);
                return true;
            }
            boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "An unknown error occurred while trying to clear messages" +
                            " of session " + (isDebugLevel ? (sessionId + " ") : "") + "for website" +
                            (isDebugLevel ? (" " + websiteLowerCase) : ""));
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Same pattern as loadMessageIds for the pending list, scoped by session id; without a session
     * it returns an empty list. A reload also rebuilds pendingMessages with the same flag.
     */
    private ArrayList<Long> loadPendingMessageIds(boolean refreshCache) {
        if (session == null) {
            pendingMessageIds = new ArrayList<>(0);
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to get pending messages");
            return pendingMessageIds;
        }

        if (pendingMessageIds == null || refreshCache) {
            try {
                CacheEntry messagePendingCacheEntry = diskCache.get(MESSAGES_PENDING_KEY + KEY_SEPARATOR + session.getSessionId());
                if (messagePendingCacheEntry == null) {
                    pendingMessageIds = new ArrayList<>(0);
                } else {
                    ObjectInputStream cacheMessageObjectInputStream = new ObjectInputStream(messagePendingCacheEntry.streams[0]);
                    @SuppressWarnings("unchecked")
                    List<Long> storedPendingMessagesIds = (List<Long>) cacheMessageObjectInputStream.readObject();
                    pendingMessageIds = new ArrayList<>(storedPendingMessagesIds);
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logException("Crisp", e);
                pendingMessageIds = new ArrayList<>(0);
            }
            loadPendingMessages(refreshCache);
        }

        return pendingMessageIds;
    }

    /**
     * Orders two messages by timestamp.
     */
    public static int compareMessages(ChatMessage message1, ChatMessage message2) {
        return compareDates(message1, message2);
    }

    /**
     * Message files are keyed only by message id, not by session or website, and each write
     * replaces the previous file.
     */
    private boolean saveMessage(ChatMessage message) {
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        long messageId = message.getMessageId();
        try {
            CacheEditor editor = diskCache.edit(MESSAGE_KEY + KEY_SEPARATOR + messageId);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(message);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set Crisp message"
                                + (isDebugLevel ? (" " + messageId) : "") +
                                ", another cache edit is in progress...");
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Applies settings that carry a website id. setWebsite runs first so the new lowercased
     * website is in place when saveSettings and setSession build their keys. The default session
     * under the bare key is then copied to the website-scoped key. Nothing happens when the
     * website did not change or the settings could not be saved.
     */
    private void onSettingsChanged(SettingsEvent event) {
        if (setWebsite(event.getWebsiteId()) && saveSettings(event)) {
            SessionJoinedEvent session = loadDefaultSession();
            if (session != null) {
                setSession(session);
            }
        }
    }

    public synchronized boolean isNotificationsEnabled() {
        return loadNotificationsEnabled(false);
    }

    /**
     * The value is stored as a Boolean and unboxed. A missing entry or a read failure leaves the
     * field null, which is returned as false.
     */
    private synchronized boolean loadNotificationsEnabled(boolean refreshCache) {
        if (notificationsEnabled == null || refreshCache) {
            try {
                CacheEntry notificationCacheEntry = diskCache.get(NOTIFICATION_ENABLED_KEY
                        + KEY_SEPARATOR + websiteLowerCase);
                if (notificationCacheEntry == null) {
                    notificationsEnabled = null;
                } else {
                    ObjectInputStream notificationEnabledObjectInputStream
                            = new ObjectInputStream(notificationCacheEntry.streams[0]);
                    notificationsEnabled = (boolean) (Boolean) notificationEnabledObjectInputStream
                            .readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                Crisp.logException("Crisp", e);
                notificationsEnabled = null;
            }
        }
        return notificationsEnabled != null && notificationsEnabled;
    }

    /**
     * Only one upload can be registered at a time. While uploadId is set, a new event is refused,
     * and uploadId is set only after the event is stored.
     */
    public boolean setUploadEvent(BucketUrlUploadGenerateEvent event) {
        synchronized (this) {
            if (uploadId != null) {
                // An upload is already ongoing, event cannot be saved
                return false;
            } else if (saveUpload(event)) {
                uploadId = event.getId();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the status under the session id. Without a session it refuses and logs; an edit
     * conflict returns false without logging.
     */
    private boolean saveNotificationPermission(CrispNotificationClient.PermissionStatus status) {
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to save notifications permissions");
            return false;
        }
        try {
            CacheEditor editor = diskCache.edit(NOTIFICATION_STATUS_KEY + KEY_SEPARATOR + session.getSessionId());
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(status);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * Writes the session under the current website's key and replaces the field only after the
     * commit. An edit conflict or an IOException returns false and keeps the previous session.
     */
    public boolean setSession(SessionJoinedEvent session) {
        // Save in memory and cache
        synchronized (this) {
            boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
            try {
                CacheEditor editor = diskCache.edit(SESSION_KEY + KEY_SEPARATOR + websiteLowerCase);
                if (editor != null) {
                    OutputStream out = editor.newOutputStream();
                    ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                    cacheMessageObjectOutputStream.writeObject(session);
                    cacheMessageObjectOutputStream.close();
                    editor.commit();
                } else {
                    Crisp.log(Logger.Level.ERROR, "Crisp",
                            "Unable to set Crisp session " + (isDebugLevel ? (session.getSessionId() + " ") : "")
                                    + "for website"
                                    + (isDebugLevel ? (" " + websiteLowerCase) : "") +
                                    ", another cache edit is in progress...");
                    return false;
                }

                this.session = session;
            } catch (IOException e) {
                Crisp.logException("Crisp", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Lowercases the id with Locale.ROOT, the same form setSession uses, so any casing of the id
     * finds the entry. Read failures are logged and give null.
     */
    public synchronized SessionJoinedEvent getSessionForWebsite(String websiteId) {
        try {
            CacheEntry sessionCacheEntry = diskCache.get(SESSION_KEY
                    + KEY_SEPARATOR + websiteId.toLowerCase(Locale.ROOT));
            if (sessionCacheEntry != null) {
                return (SessionJoinedEvent) new CacheObjectInputStream(sessionCacheEntry.streams[0])
                        .readObject();
            }
        } catch (IOException | ClassNotFoundException | DataFormatException e) {
            Crisp.logException("Crisp", e);
        }
        return null;
    }

    /**
     * Only the first call's context is used to build the instance; later calls return the existing
     * instance and ignore their context.
     */
    public static CrispCache getOrCreate(Context context) {
        if (instance == null) {
            instance = new CrispCache(context);
        }
        return instance;
    }

    /**
     * Works on the long difference and returns only its sign. Comparing 1000 ms with 2500 ms gives
     * a difference of -1500, so the result is -1.
     */
    private static int compareDates(ChatMessage message1, ChatMessage message2) {
        long difference = message1.getTimestamp().getTime() - message2.getTimestamp().getTime();
        if (difference > 0L) {
            return 1;
        }
        if (difference < 0L) {
            return -1;
        }
        return 0;
    }

    /**
     * Store a message, either as a pending message or as a replacement of a known message.
     *
     * @param message   The message to store.
     * @param forcePut  If {@code true}, the message will be stored if, and only if, a message with
     *                  the same id exists.
     * @param isPending {@code true} to store the message as a pending message
     * @return {@code true} if the message was stored, {@code false} otherwise.
     */
    public boolean storeMessage(ChatMessage message, boolean forcePut, boolean isPending) {
        synchronized (this) {
            if (isPending) {
                long messageId = message.getMessageId();
                if (!forcePut || containsMessage(messageId)) {
                    if (saveMessage(message)) {
                        if (addPendingMessage(messageId)) {
                            pendingMessageIds.add(messageId);
                            pendingMessages.add(message);
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return replaceMessage(message, forcePut);
        }
    }

    /**
     * Writes the file first, then puts the message into the slot of its id. The slot is found with
     * indexOf on messageIds, so with forcePut false the id must already be known. With forcePut
     * true an unknown id returns false and nothing is written.
     */
    public boolean replaceMessage(ChatMessage message, boolean forcePut) {
        synchronized (this) {
            long messageId = message.getMessageId();
            if (!forcePut || containsMessage(messageId)) {
                if (saveMessage(message)) {
                    int indexOfMessage = messageIds.indexOf(messageId);
                    this.messages.set(indexOfMessage, message);
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Keeps the order of ids and skips ids not in the cache.
     */
    public synchronized List<ChatMessage> getMessagesByIds(List<Long> ids) {
        List<ChatMessage> messages = new ArrayList<>(ids.size());
        for (long messageId : ids) {
            ChatMessage message = findMessage(messageId);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Persists a copy with the id inserted at insertIndex. addMessage inserts into memory only
     * after every write succeeds.
     */
    private boolean insertMessageId(long messageId, int insertIndex) {
        ArrayList<Long> messageIds = new ArrayList<>(this.messageIds);
        messageIds.add(insertIndex, messageId);
        return saveMessageIds(messageIds);
    }

    /**
     * Replaces the session's stored id list with the given list. Without a session nothing is
     * written and it returns false.
     */
    private boolean saveMessageIds(ArrayList<Long> messageIds) {
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to set Crisp messages");
            return false;
        }
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        try {
            CacheEditor editor = diskCache.edit(MESSAGES_KEY + KEY_SEPARATOR + session.getSessionId());
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(messageIds);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                Crisp.log(Logger.Level.ERROR, "Crisp",
                        "Unable to set Crisp messages for session " + (isDebugLevel ? (session.getSessionId() + " ") : "")
                                + "for website"
                                + (isDebugLevel ? (" " + websiteLowerCase) : "") +
                                ", another cache edit is in progress...");
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * A duplicate id is refused before any write; otherwise a copy with the id appended is
     * persisted, and memory is left to the caller.
     */
    private boolean addPendingMessage(long messageId) {
        boolean isDebugLevel = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);
        ArrayList<Long> pendingMessageIds = new ArrayList<>(this.pendingMessageIds);
        if (pendingMessageIds.contains(messageId)) {
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "Pending message " + (isDebugLevel ? (messageId + " ") : "") + "already exits, abort adding...");
            return false;
        }
        pendingMessageIds.add(messageId);
        return setPendingMessages(pendingMessageIds);
    }

    /**
     * Without a session it reports NONE but leaves the field as it is. Otherwise it loads the
     * status when not yet loaded or when a refresh is asked for, and reports an absent status as
     * NONE.
     */
    private synchronized CrispNotificationClient.PermissionStatus loadNotificationPermission(boolean refreshCache) {
        if (session == null) {
            Crisp.log(Logger.Level.ERROR, "Crisp", "Session is null, unable to get notifications permissions");
            return CrispNotificationClient.PermissionStatus.NONE;
        }

        if (permissionStatus == null || refreshCache) {
            try {
                CacheEntry notificationPermissionCacheEntry = diskCache.get(NOTIFICATION_STATUS_KEY + KEY_SEPARATOR + session.getSessionId());
                if (notificationPermissionCacheEntry == null) {
                    permissionStatus = null;
                } else {
                    ObjectInputStream permissionObjectInputStream = new ObjectInputStream(notificationPermissionCacheEntry.streams[0]);
                    permissionStatus = (CrispNotificationClient.PermissionStatus) permissionObjectInputStream.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                permissionStatus = null;
                Crisp.logException("Crisp", e);
            }
        }

        return permissionStatus == null ? CrispNotificationClient.PermissionStatus.NONE : permissionStatus;
    }

    /**
     * Changes only the upload that is currently registered. The stored event is re-read, its id
     * must equal the given event's id, and it is rewritten with the new URL. The passed event
     * itself is not modified.
     */
    public boolean updateUploadUrl(BucketUrlUploadGenerateEvent event, URL uploadUrl) {
        synchronized (this) {
            BucketUrlUploadGenerateEvent storedEvent = loadUploadEvent();
            if (storedEvent == null || !event.getId().equals(storedEvent.getId())) {
                return false;
            }
            storedEvent.setUrl(uploadUrl);
            return saveUpload(storedEvent);
        }
    }

    /**
     * The entry is keyed by the event id, so saving the same event again overwrites it in place.
     */
    private boolean saveUpload(BucketUrlUploadGenerateEvent event) {
        try {
            CacheEditor editor = diskCache.edit(UPLOAD_KEY + KEY_SEPARATOR + event.getId());
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                ObjectOutputStream cacheMessageObjectOutputStream = new ObjectOutputStream(out);
                cacheMessageObjectOutputStream.writeObject(event);
                cacheMessageObjectOutputStream.close();
                editor.commit();
            } else {
                return false;
            }
            return true;
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

    /**
     * A linear search of the id list with the id autoboxed; every message lookup in this class
     * starts here.
     */
    public synchronized boolean containsMessage(long messageId) {
        return messageIds.contains(messageId);
    }

    /**
     * Nothing registered counts as success. Otherwise the stored entry is deleted, and uploadId is
     * cleared only when DiskCache.remove reports true, so a failed removal keeps new uploads
     * blocked.
     */
    public synchronized boolean clearUpload() {
        if (uploadId == null) {
            return true;
        }
        try {
            if (diskCache.remove(UPLOAD_KEY + KEY_SEPARATOR + uploadId)) {
                uploadId = null;
                return true;
            }
            Crisp.log(Logger.Level.ERROR, "Crisp",
                    "An unknown error occurred while trying to clear pending upload");
        } catch (IOException e) {
            Crisp.logException("Crisp", e);
        }
        return false;
    }

}
