/*
 * Tests CrispCache against a real disk cache in a temporary folder. A ContextWrapper points
 * getCacheDir there, and the static singleton is cleared by reflection before and after each test,
 * so each open() builds a new instance that must reload what earlier ones wrote. The tests check
 * that values persist across reopen, are scoped by website and session, and survive unreadable
 * entries. The message tests also follow the streak flags and the onMessageUpdated calls recorded
 * by the controller listener. DiskCache and CacheEditor are used directly to plant or corrupt
 * entries under the cache's own keys.
 */
package im.crisp.client.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.notification.CrispNotificationClient.PermissionStatus;
import im.crisp.client.internal.content.FileMessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.controller.CrispController;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.network.events.inbound.SettingsEvent;
import im.crisp.client.internal.network.events.outbound.BucketUrlUploadGenerateEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import unnamed.CacheEditor;
import unnamed.DiskCache;

@RunWith(RobolectricTestRunner.class)
public class CrispCacheTest {

    /**
     * Milliseconds in one day, 86,400,000, used to place messages on separate days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    /**
     * Messages reported through onMessageUpdated, in order; some tests clear it to check only
     * later reports.
     */
    private final List<ChatMessage> updated = new ArrayList<>();
    private final CrispController.ControllerListener listener = new CrispController.ControllerListener() {
        @Override
        public void onMessageUpdated(ChatMessage message) {
            updated.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        File cacheDir = folder.getRoot();
        // Only getCacheDir is overridden; everything else goes to the Robolectric application, so
        // getApplicationContext returns that application.
        context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getCacheDir() {
                return cacheDir;
            }
        };
        // Clearing the singleton first keeps an instance left by another test from leaking in.
        setInstance(null);
        // Added for each test and removed in tearDown, so listeners do not pile up on the
        // controller singleton across tests.
        CrispController.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        CrispController.getInstance().removeListener(listener);
        setInstance(null);
    }

    private static void setInstance(CrispCache cache) throws Exception {
        // Reflection on the private static field named instance; renaming that field breaks every
        // test here.
        Field field = CrispCache.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, cache);
    }

    /** A new CrispCache over the same directory. */
    private CrispCache open() throws Exception {
        // Without clearing the field, getOrCreate could return the instance already in memory, and
        // the reopen checks would not read from disk.
        setInstance(null);
        return CrispCache.getOrCreate(context);
    }

    private CrispCache openWithSession(String website, String sessionId) throws Exception {
        CrispCache cache = open();
        cache.setWebsite(website);
        cache.setSession(json("{sessionId:'" + sessionId + "'}", SessionJoinedEvent.class));
        return cache;
    }

    /**
     * Gson's fromJson(String) parses leniently, so the unquoted names and single-quoted strings in
     * these literals are accepted.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    private static ChatMessage message(long id, long time, String userId) {
        // An unread, not removed text message from the user, with the given id, time and user id.
        return new ChatMessage(new TextContent("m" + id), id, ChatMessage.From.USER, true,
                new ChatMessage.Sender(ChatMessage.Sender.SenderType.CHAT), null, new Date(time),
                ChatMessage.MessageType.TEXT, false, new MessageUser(userId, null, null), false, false);
    }

    private static boolean flag(ChatMessage message, String name) throws Exception {
        // The streak flags are read by reflection from private fields, so these checks depend on
        // those field names.
        Field field = ChatMessage.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(message);
    }

    private static List<Long> ids(List<ChatMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (ChatMessage message : messages) {
            ids.add(message.getMessageId());
        }
        return ids;
    }

    private DiskCache disk() throws Exception {
        // Opens the store under the cache directory at im.crisp.client/cache/data; planted entries
        // are seen only if this matches where CrispCache keeps its data.
        return DiskCache.open(new File(folder.getRoot().getCanonicalPath() + "/im.crisp.client/cache/data"));
    }

    private static void put(DiskCache disk, String key, Object value) throws Exception {
        CacheEditor editor = disk.edit(key);
        // Java serialization, the same form that CacheObjectInputStream reads back.
        try (ObjectOutputStream out = new ObjectOutputStream(editor.newOutputStream())) {
            out.writeObject(value);
        }
        editor.commit();
    }

    private static boolean logged(int priority, String text) {
        // Only the Crisp tag is searched, and a match needs both the priority and the text within
        // the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crisp")) {
            if (item.type == priority && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configureCreatesCacheAndSetsWebsite() throws Exception {
        // The website id is stored as given, slash and case included.
        Crisp.configure(context, "Web/Site");
        CrispCache cache = CrispCache.getInstance();
        assertEquals("Web/Site", cache.getWebsite());
        // The library keeps the application itself, not the wrapper passed to configure.
        assertSame(RuntimeEnvironment.getApplication(), Crisp.getApplicationContext());
        assertTrue(logged(Log.WARN, "Crisp is configured with website"));
        // The notification token saves with only a website set and no session.
        assertTrue(cache.setNotificationToken("push"));
        // Saving the token logs no INFO line containing that text.
        assertFalse(logged(Log.INFO, "Notification token saved"));
        // The website survives a reopen.
        assertEquals("Web/Site", open().getWebsite());
    }

    @Test
    public void websiteSwitchReloadsScopedValuesAndRefusesSameWebsite() throws Exception {
        CrispCache cache = openWithSession("A", "s1");
        assertTrue(cache.setToken("tokenA"));
        // Token and session are stored per website, so under B both read null.
        assertTrue(cache.setWebsite("B"));
        assertNull(cache.getToken());
        assertNull(cache.getSession());
        // Website scoping ignores case: a reaches A's token and session, and setting a again, when
        // it is already the website, returns false.
        assertTrue(cache.setWebsite("a"));
        assertEquals("tokenA", cache.getToken());
        assertEquals("s1", cache.getSession().getSessionId());
        assertFalse(cache.setWebsite("a"));
        // The stored website is the last spelling set, a, and A's token is found under it.
        CrispCache reopened = open();
        assertEquals("a", reopened.getWebsite());
        assertEquals("tokenA", reopened.getToken());
    }

    @Test
    public void defaultSettingsPickTheWebsiteAndCopyTheDefaultSession() throws Exception {
        // Plants settings and a session under plain keys with no website suffix.
        DiskCache disk = disk();
        put(disk, "settings", json("{websiteId:'Default'}", SettingsEvent.class));
        put(disk, "session", json("{sessionId:'s0'}", SessionJoinedEvent.class));
        CrispCache cache = open();
        // With no website stored, the cache adopts the websiteId of the planted settings.
        assertEquals("Default", cache.getWebsite());
        assertEquals("Default", cache.getSettings().getWebsiteId());
        // The unsuffixed session is returned for DEFAULT, a different case from Default.
        assertEquals("s0", cache.getSessionForWebsite("DEFAULT").getSessionId());
    }

    @Test
    public void valuesPersistAndSessionScopedOnesNeedASession() throws Exception {
        CrispCache cache = open();
        cache.setWebsite("w");
        // The permission reads NONE when nothing is stored.
        assertEquals(PermissionStatus.NONE, cache.getNotificationPermission());
        // Without a session, a session-scoped write such as the permission returns false.
        assertFalse(cache.setNotificationPermission(PermissionStatus.GRANTED));
        assertTrue(cache.getMessages().isEmpty());
        // Adding a message also fails until a session exists, and the list stays empty.
        assertFalse(cache.addMessage(message(1, 1000, "u")));

        // Each setter returns true once both website and session are set.
        assertTrue(cache.saveSettings(json("{websiteId:'w'}", SettingsEvent.class)));
        assertTrue(cache.setSession(json("{sessionId:'s'}", SessionJoinedEvent.class)));
        assertTrue(cache.setToken("t"));
        assertTrue(cache.setNotificationToken("n"));
        assertTrue(cache.setNotificationsEnabled(true));
        assertTrue(cache.setNotificationPermission(PermissionStatus.GRANTED));

        CrispCache reopened = open();
        assertEquals("w", reopened.getSettings().getWebsiteId());
        assertEquals("s", reopened.getSession().getSessionId());
        assertEquals("t", reopened.getToken());
        assertEquals("n", reopened.getNotificationToken());
        assertTrue(reopened.isNotificationsEnabled());
        assertEquals(PermissionStatus.GRANTED, reopened.getNotificationPermission());
        // Setting the token to null succeeds and removes it, so a reopened cache reads null.
        assertTrue(reopened.setToken(null));
        assertNull(open().getToken());
    }

    @Test
    public void addMessageSortsGroupsAndKeepsUndeliveredPending() throws Exception {
        CrispCache cache = openWithSession("w", "s");
        ChatMessage first = message(1, 1000, "u1");
        // Set to true beforehand, so the false read below shows the cache rewrote it once second
        // followed from the same user.
        first.setLastMessageStreak(true);
        ChatMessage second = message(2, 2000, "u1");
        ChatMessage third = message(3, 3000, "u2");
        third.setPending(true);
        // The messages are added out of time order, third first.
        assertTrue(cache.addMessage(third));
        assertTrue(cache.addMessage(first));
        assertTrue(cache.addMessage(second));
        // A message whose id is already stored is refused, even with a different time.
        assertFalse(cache.addMessage(message(2, 5000, "u1")));

        // Messages come back in time order, 1000, 2000, 3000, whatever the insertion order.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(cache.getMessages()));
        // The stored object itself is returned, not a copy.
        assertSame(second, cache.getMessage(2));
        // Consecutive messages from u1 form one streak: 1 opens it and is no longer last, 2 does
        // not open it, and u2's message 3 opens its own.
        assertTrue(flag(first, "isFirstMessageStreak"));
        assertFalse(flag(first, "isLastMessageStreak"));
        assertFalse(flag(second, "isFirstMessageStreak"));
        assertTrue(flag(third, "isFirstMessageStreak"));
        // Only first is reported through onMessageUpdated; its streak flags changed when second
        // arrived after it.
        assertEquals(Arrays.asList(first), updated);

        CrispCache reopened = open();
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(reopened.getMessages()));
        // The pending state of 3 persists, so after reopen it is both pending and listed among
        // pending messages.
        assertTrue(reopened.isPendingMessage(3));
        assertEquals(Arrays.asList(3L), ids(reopened.getPendingMessages()));
    }

    @Test
    public void messagesAreUpdatedStoredReadAndDeleted() throws Exception {
        CrispCache cache = openWithSession("w", "s");
        ChatMessage a = message(1, 1000, "u");
        ChatMessage b = message(2, 2000, "u");
        ChatMessage c = message(3, 3000, "u");
        c.setPending(true);
        for (ChatMessage m : Arrays.asList(a, b, c)) {
            cache.addMessage(m);
        }
        // The helper builds unread messages, so the cache reports unread ones.
        assertTrue(cache.hasUnreadMessages());

        // updateMessage returns the stored message it updated, here c, and takes it out of
        // pending; an unknown id gives null.
        assertSame(c, cache.updateMessage(message(3, 3000, "u"), true));
        assertFalse(cache.isPendingMessage(3));
        assertNull(cache.updateMessage(message(9, 0, "u"), true));

        ChatMessage replacement = message(2, 2000, "u");
        // replaceMessage is false for an unknown id and true for a known one, after which
        // replacement is the stored message 2.
        assertFalse(cache.replaceMessage(message(8, 0, "u"), true));
        assertTrue(cache.replaceMessage(replacement, true));
        // After storeMessage of c, isPendingMessage(3) is true again; storing an unknown id, 7,
        // returns false.
        assertTrue(cache.storeMessage(c, false, true));
        assertTrue(cache.isPendingMessage(3));
        assertFalse(cache.storeMessage(message(7, 0, "u"), true, true));

        a.setUnreadMarker(true);
        replacement.setUnreadMarker(true);
        updated.clear();
        // Marking 3 read, with 42 unknown and ignored, clears the unread markers of the other
        // messages but not of 3, which stops being unread; updated lists replacement, then a.
        assertTrue(cache.markMessagesAsRead(Arrays.asList(3L, 42L)));
        assertFalse(a.hasUnreadMarker());
        assertFalse(replacement.hasUnreadMarker());
        assertTrue(c.hasUnreadMarker());
        assertFalse(c.isUnread());
        assertEquals(Arrays.asList(replacement, a), updated);
        // Once 1 and 2 are read too, no unread messages remain.
        assertTrue(cache.markMessagesAsRead(Arrays.asList(1L, 2L)));
        assertFalse(cache.hasUnreadMessages());

        // The second delete returns false because id 2 is gone.
        assertTrue(cache.deleteMessage(2));
        assertFalse(cache.deleteMessage(2));
        // getMessagesByIds follows the order of the ids asked for and skips missing ones, so 3, 2,
        // 1 gives 3, 1.
        assertEquals(Arrays.asList(3L, 1L), ids(cache.getMessagesByIds(Arrays.asList(3L, 2L, 1L))));
        CrispCache reopened = open();
        assertEquals(Arrays.asList(1L, 3L), ids(reopened.getMessages()));
        // Read and marker states persist: 3 keeps its unread marker, and 1 stays read.
        assertTrue(reopened.getMessage(3).hasUnreadMarker());
        assertFalse(reopened.getMessage(1).isUnread());
    }

    @Test
    public void messageQueriesFilterTheStoredMessages() throws Exception {
        CrispCache cache = openWithSession("w", "s");
        // Ten days plus one second after the epoch; day0 and day0 + DAY fall on different days.
        long day0 = 10 * DAY + 1000;
        ChatMessage identity = message(-10002L, day0, "u");
        // Sent by an operator, with origin local, and already read.
        ChatMessage local = new ChatMessage(new TextContent("l"), 5, ChatMessage.From.OPERATOR, false,
                new ChatMessage.Sender("local"), null, new Date(day0 + 1000), ChatMessage.MessageType.TEXT,
                true, new MessageUser("op", null, null), false, false);
        // A removed, pending file message from the user, a day after the others.
        ChatMessage file = new ChatMessage(json("{name:'f.txt'}", FileMessageContent.class), 6,
                ChatMessage.From.USER, true, new ChatMessage.Sender("chat"), null, new Date(day0 + DAY),
                ChatMessage.MessageType.FILE, true, new MessageUser("u", null, null), true, false);
        file.setPending(true);
        // False with nothing stored.
        assertFalse(cache.hasUnacknowledgedMessage());
        for (ChatMessage m : Arrays.asList(identity, local, file)) {
            cache.addMessage(m);
        }

        TreeMap<Date, ArrayList<ChatMessage>> byDate = cache.groupMessagesByDate();
        // Keys are the date of the first message of each day, ascending, and each day lists its
        // messages in time order.
        assertEquals(Arrays.asList(new Date(day0), new Date(day0 + DAY)), new ArrayList<>(byDate.keySet()));
        assertEquals(Arrays.asList(identity, local), byDate.get(new Date(day0)));
        // Only the message with origin local is returned.
        assertEquals(Arrays.asList(local), cache.getLocalMessages());
        // getFileMessages returns contents rather than messages, and includes the removed file.
        assertEquals(Arrays.asList(file.getContent()), cache.getFileMessages());
        // getLatestMessage returns local, passing over file, which is a day later but removed and
        // pending.
        assertSame(local, cache.getLatestMessage());
        // True once the pending file is among the stored messages.
        assertTrue(cache.hasUnacknowledgedMessage());
    }

    @Test
    public void resetSessionClearsMessagesPendingUploadAndPermission() throws Exception {
        CrispCache cache = openWithSession("w", "s");
        ChatMessage pending = message(1, 1000, "u");
        pending.setPending(true);
        cache.addMessage(pending);
        cache.setNotificationPermission(PermissionStatus.DENIED);
        // With no upload held, setUploadEvent returns true.
        assertTrue(cache.setUploadEvent(json("{id:'up'}", BucketUrlUploadGenerateEvent.class)));

        // resetSession drops the session, the messages, the pending list and the upload event, and
        // sets the permission back to NONE.
        assertTrue(cache.resetSession());
        assertNull(cache.getSession());
        assertTrue(cache.getMessages().isEmpty());
        assertTrue(cache.getPendingMessages().isEmpty());
        assertNull(cache.loadUploadEvent());
        assertEquals(PermissionStatus.NONE, cache.getNotificationPermission());
        // A new session does not bring back the old permission, in memory or after reopen, and
        // message 1 is also gone from disk.
        cache.setSession(json("{sessionId:'s'}", SessionJoinedEvent.class));
        assertEquals(PermissionStatus.NONE, open().getNotificationPermission());
        assertFalse(open().containsMessage(1));
    }

    @Test
    public void oneUploadAtATime() throws Exception {
        CrispCache cache = openWithSession("w", "s");
        BucketUrlUploadGenerateEvent first = json("{id:'one'}", BucketUrlUploadGenerateEvent.class);
        BucketUrlUploadGenerateEvent second = json("{id:'two'}", BucketUrlUploadGenerateEvent.class);
        assertTrue(cache.setUploadEvent(first));
        // A second upload is refused while first is held.
        assertFalse(cache.setUploadEvent(second));
        // Only the held event's URL can be updated, so second gives false.
        assertFalse(cache.updateUploadUrl(second, new URL("https://b.test/2")));
        assertTrue(cache.updateUploadUrl(first, new URL("https://b.test/1")));
        // The stored event now serializes with the new URL.
        assertTrue(new Gson().toJson(cache.loadUploadEvent()).contains("https://b.test/1"));
        assertTrue(cache.clearUpload());
        // After clearUpload the slot is free again, so second is accepted.
        assertTrue(cache.setUploadEvent(second));
    }

    @Test
    public void unreadableEntriesAreAbsentAndLoggedWithoutStoppingTheLoad() throws Exception {
        CrispCache cache = openWithSession("w", "s");
        cache.setToken("t");
        cache.addMessage(message(1, 1000, "u"));
        cache.addMessage(message(2, 2000, "u"));
        cache.saveSettings(json("{websiteId:'w'}", SettingsEvent.class));
        DiskCache disk = disk();
        // Overwrites two entries with three bytes that are no serialized object; message_<id> and
        // settings_<website> are the keys the cache reads.
        for (String key : Arrays.asList("message_1", "settings_w")) {
            CacheEditor editor = disk.edit(key);
            try (OutputStream out = editor.newOutputStream()) {
                out.write(new byte[]{1, 2, 3});
            }
            editor.commit();
        }
        // Clears earlier log entries, so the check below sees only this load.
        ShadowLog.clear();
        CrispCache reopened = open();
        // The corrupt settings read null and message 1 is missing, while the token and message 2
        // still load.
        assertNull(reopened.getSettings());
        assertEquals("t", reopened.getToken());
        assertEquals(Arrays.asList(2L), ids(reopened.getMessages()));
        // The failure is logged at ERROR with the exception's name in the message.
        assertTrue(logged(Log.ERROR, "DataFormatException"));
    }
}
