/*
 * Exercises the Gson instances from GsonProvider on chat messages, conversation-state enums,
 * senders, users, URIs and message events. The plain instance parses lenient JSON and drops fields
 * that the serialize-nulls instance keeps, while the naming-policy instance writes snake_case
 * names. Reading a MessageUpdateEvent depends on CrispCache, because the stored message with the
 * same fingerprint decides how content is parsed. That test therefore builds a real cache in a
 * temporary folder, and tearDown clears the singleton afterwards.
 */
package im.crisp.client.internal.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.external.data.message.Message;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.content.FileMessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.FeedbackType;
import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.GameState;
import im.crisp.client.internal.data.ChatPreferences.ConversationSettings.IdentityType;
import im.crisp.client.internal.data.MessageUser;
import im.crisp.client.internal.event.MessageSentEvent;
import im.crisp.client.internal.event.MessageUpdateEvent;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GsonProviderTest {

    /**
     * Lenient JSON with single quotes and unquoted names, which getGson accepts; it has no origin
     * or read key, and the test expects origin CHAT and an unread message from that.
     */
    private static final String TEXT = "{fingerprint:1,from:'user',timestamp:1500,user:{user_id:'u'},"
            + "type:'text',content:'hi',delivering:true,isFirstMessageStreak:true,edited:true}";
    /**
     * A file message with an origin, a preview list and the is_me, read, removed and automated
     * flags set, used both for parsing and as the stored message an update finds by fingerprint 6.
     */
    private static final String FILE = "{fingerprint:6,from:'operator',is_me:true,origin:'urn:x',"
            + "preview:[{url:'https://p'}],read:true,timestamp:1,user:{user_id:'op'},removed:true,"
            + "automated:true,type:'file',content:{name:'a.txt'}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Gson gson = GsonProvider.getGson();

    @After
    public void tearDown() throws Exception {
        // Drops the CrispCache singleton so the cache built for the message-update test does not
        // reach other tests.
        setCache(null);
    }

    private static void setCache(CrispCache cache) throws Exception {
        Field field = CrispCache.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, cache);
    }

    private static boolean loggedError(String text) {
        // True when any error entry under the tag "Crisp" contains the text; other levels and tags
        // are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crisp")) {
            if (item.type == Log.ERROR && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatMessageJsonBecomesChatMessage() {
        ChatMessage text = gson.fromJson(TEXT, ChatMessage.class);
        // fingerprint becomes the message id, and the text content is a bare string.
        assertEquals(1, text.getMessageId());
        assertEquals("hi", ((TextContent) text.getContent()).getText());
        assertEquals(ChatMessage.Sender.SenderType.CHAT, text.getOrigin().getType());
        assertEquals("u", text.getOwner().getUserId());
        assertTrue(text.isUnread());
        // Written with nulls kept, the timestamp comes out under sendTimestamp and the local flags
        // delivering, isFirstMessageStreak and edited keep their values, while deliveryFailed,
        // is_me, removed and automated are false because TEXT does not set them; extras is absent
        // and preview is an explicit null.
        JsonObject written = GsonProvider.getGsonSerializeNulls().toJsonTree(text).getAsJsonObject();
        assertEquals(1500, written.get("sendTimestamp").getAsLong());
        assertTrue(written.get("delivering").getAsBoolean());
        assertTrue(written.get("isFirstMessageStreak").getAsBoolean());
        assertFalse(written.get("deliveryFailed").getAsBoolean());
        assertFalse(written.get("is_me").getAsBoolean());
        assertFalse(written.get("removed").getAsBoolean() || written.get("automated").getAsBoolean());
        assertTrue(written.get("edited").getAsBoolean());
        assertFalse(written.has("extras"));
        assertTrue(written.get("preview").isJsonNull());

        // For type 'file' the content object becomes FileMessageContent, and writing restores its
        // name and the preview URL.
        ChatMessage file = gson.fromJson(FILE, ChatMessage.class);
        assertTrue(file.getContent() instanceof FileMessageContent);
        assertEquals("urn:x", file.getOrigin().getValue());
        JsonObject fileJson = gson.toJsonTree(file).getAsJsonObject();
        assertEquals("a.txt", fileJson.getAsJsonObject("content").get("name").getAsString());
        assertEquals("https://p", fileJson.getAsJsonArray("preview").get(0).getAsJsonObject().get("url").getAsString());
        assertTrue(fileJson.get("is_me").getAsBoolean() && fileJson.get("removed").getAsBoolean());
    }

    @Test
    public void unreadableMessagesGiveNullAndAnErrorLog() {
        // An unknown type, a non-numeric fingerprint, a user given as a string, file content given
        // as a string, missing content and an array instead of an object each make the read return
        // null and log an error naming ChatMessage.
        String[] jsons = {
                TEXT.replace("'text'", "'note'"),
                TEXT.replace("fingerprint:1", "fingerprint:'x'"),
                TEXT.replace("user:{user_id:'u'}", "user:'u'"),
                FILE.replace("content:{name:'a.txt'}", "content:'a.txt'"),
                TEXT.replace("content:'hi',", ""),
                "[1]"};
        for (String json : jsons) {
            // Clearing the log per case keeps an earlier case's error from satisfying this case's
            // check.
            ShadowLog.clear();
            assertNull(json, gson.fromJson(json, ChatMessage.class));
            assertTrue(json, loggedError("ChatMessage"));
        }
        // Text content that is not a string gives null content, and the message is dropped.
        assertNull(gson.fromJson(TEXT.replace("content:'hi'", "content:5"), ChatMessage.class));
    }

    @Test
    public void writingKeepsOrDropsTransientFieldsAndNamesFields() {
        ChatMessage text = gson.fromJson(TEXT, ChatMessage.class);
        // The plain instance writes content as a bare string and leaves out delivering and
        // sendTimestamp but keeps unreadMarker; the serialize-nulls instance keeps delivering, and
        // the naming-policy one renames the field to unread_marker and also drops delivering.
        JsonObject plain = gson.toJsonTree(text).getAsJsonObject();
        assertEquals("hi", plain.get("content").getAsString());
        assertFalse(plain.has("delivering") || plain.has("sendTimestamp"));
        assertTrue(plain.has("unreadMarker"));
        assertTrue(GsonProvider.getGsonSerializeNulls().toJsonTree(text).getAsJsonObject().has("delivering"));
        JsonObject named = GsonProvider.getGsonWithNamingPolicy().toJsonTree(text).getAsJsonObject();
        assertTrue(named.has("unread_marker"));
        assertFalse(named.has("unreadMarker") || named.has("delivering"));
    }

    @Test
    public void conversationStatesFollowTheirTables() {
        // Each row pairs a state with its JSON; "default" is shared across the enums, and each
        // enum has one state written as the literal false.
        Object[][] table = {
                {FeedbackType.DEFAULT, "\"default\""}, {FeedbackType.RATE, "\"rate\""},
                {FeedbackType.IGNORE, "false"}, {FeedbackType.SUBMITTED, "\"submitted\""},
                {GameState.POSSIBLE, "\"default\""}, {GameState.ALREADY_PLAYED_OR_DECLINED, "false"},
                {IdentityType.UNDECIDED, "\"default\""}, {IdentityType.EMAIL, "\"email\""},
                {IdentityType.PHONE, "\"phone\""}, {IdentityType.PROVIDED_OR_NOT_REQUIRED, "false"}};
        for (Object[] row : table) {
            // Each row must hold both ways: writing gives the JSON, and reading it with the
            // state's class gives the state back.
            assertEquals(row[1], gson.toJson(row[0]));
            assertEquals(row[0], gson.fromJson((String) row[1], row[0].getClass()));
        }
        for (Class<?> type : new Class<?>[]{FeedbackType.class, GameState.class, IdentityType.class}) {
            // For all three enums, true, an unlisted string and an object are rejected.
            for (String json : new String[]{"true", "\"other\"", "{}"}) {
                assertThrows(JsonParseException.class, () -> gson.fromJson(json, type));
            }
        }
        // JSON null is handled differently: GameStateAdapter returns null while the feedback and
        // identity adapters throw.
        assertNull(new GameStateAdapter().deserialize(JsonNull.INSTANCE, GameState.class, null));
        assertThrows(JsonParseException.class,
                () -> new FeedbackTypeAdapter().deserialize(JsonNull.INSTANCE, FeedbackType.class, null));
        assertThrows(JsonParseException.class,
                () -> new IdentityTypeAdapter().deserialize(JsonNull.INSTANCE, IdentityType.class, null));
    }

    @Test
    public void senderAndOriginAreBareStrings() {
        // A Sender is written and read as its type's bare string, and Message.Origin works the
        // same way.
        assertEquals("\"local\"", gson.toJson(new ChatMessage.Sender(ChatMessage.Sender.SenderType.LOCAL)));
        assertEquals(ChatMessage.Sender.SenderType.LOCAL, gson.fromJson("\"local\"", ChatMessage.Sender.class).getType());
        assertEquals("\"chat\"", gson.toJson(Message.Origin.CHAT));
        assertEquals(Message.Origin.LOCAL, gson.fromJson("\"local\"", Message.Origin.class));
    }

    @Test
    public void userUriAndSentEventGoThroughTheirAdapters() {
        // MessageUser reads user_id, and the naming-policy instance writes exactly user_id, then
        // nickname.
        MessageUser user = gson.fromJson("{user_id:'u',nickname:'Ann'}", MessageUser.class);
        assertEquals("u", user.getUserId());
        assertEquals("{\"user_id\":\"u\",\"nickname\":\"Ann\"}", GsonProvider.getGsonWithNamingPolicy().toJson(user));

        // A Uri round-trips as its string form.
        Uri uri = Uri.parse("content://a.test/b/1");
        assertEquals("\"content://a.test/b/1\"", gson.toJson(uri, Uri.class));
        assertEquals(uri, gson.fromJson("\"content://a.test/b/1\"", Uri.class));

        // MessageSentEvent reads the same JSON as a ChatMessage and writes text content as a bare
        // string.
        MessageSentEvent sent = gson.fromJson(TEXT, MessageSentEvent.class);
        assertEquals(1, sent.getMessageId());
        assertEquals("hi", gson.toJsonTree(sent).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void messageUpdateTakesTheStoredMessageType() throws Exception {
        // The ContextWrapper points the cache directory at the temporary folder, and clearing the
        // singleton first makes getOrCreate build a fresh cache from it.
        File dir = folder.getRoot();
        setCache(null);
        CrispCache cache = CrispCache.getOrCreate(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getCacheDir() {
                return dir;
            }
        });
        // Website and session are set before the message is added; in this state the test expects
        // addMessage to return true.
        cache.setWebsite("w");
        cache.setSession(new Gson().fromJson("{sessionId:'s'}", SessionJoinedEvent.class));
        assertTrue(cache.addMessage(gson.fromJson(FILE, ChatMessage.class)));

        // The update carries no type, so its content object is read as file content because the
        // stored message with fingerprint 6 is a file.
        MessageUpdateEvent update = gson.fromJson("{fingerprint:6,content:{name:'b.txt'}}", MessageUpdateEvent.class);
        JsonObject written = gson.toJsonTree(update).getAsJsonObject();
        assertEquals(6, written.get("fingerprint").getAsLong());
        assertEquals("b.txt", written.getAsJsonObject("content").get("name").getAsString());

        // An unknown fingerprint gives null and an error naming it; a known fingerprint without
        // content gives null and an error quoting the raw event JSON.
        assertNull(gson.fromJson("{fingerprint:7,content:'x'}", MessageUpdateEvent.class));
        assertTrue(loggedError("fingerprint 7 not found"));
        assertNull(gson.fromJson("{fingerprint:6}", MessageUpdateEvent.class));
        assertTrue(loggedError("message:updated: {\"fingerprint\":6}"));
    }
}
