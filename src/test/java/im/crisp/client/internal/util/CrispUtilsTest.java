/*
 * Checks the CrispUtils helpers that read Crisp's static context, namely the user agent,
 * file-provider authority and locales, plus request ids, nonces, timestamps and the
 * reserved-sender check. setContext writes that static field by reflection so each helper can be
 * observed with and without a context.
 */
package im.crisp.client.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;

import im.crisp.client.external.Crisp;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.event.ChatEvent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CrispUtilsTest {

    private static void setContext(Context context) throws Exception {
        // The field is static, so set takes null as its target.
        Field field = Crisp.class.getDeclaredField("context");
        field.setAccessible(true);
        field.set(null, context);
    }

    @Test
    public void userAgentFromTheAppsVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The long version code holds 2 in its upper 32 bits and 5 in its lower bits, and the user
        // agent is expected to show them as 2.5, followed by the platform release and incremental
        // build.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .setLongVersionCode((2L << 32) | 5);
        setContext(context);
        assertEquals("Clash/2.5 (Version " + Build.VERSION.RELEASE + " (Build " + Build.VERSION.INCREMENTAL + "))",
                CrispUtils.getUserAgent());
        assertEquals("com.follow.clash.im.crisp.client.uploadfileprovider", CrispUtils.getFileProviderAuthority(context));
        setContext(null);
        // With no context the user agent falls back to "<unknown>".
        assertEquals("<unknown>", CrispUtils.getUserAgent());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void localesWithAndWithoutCountry() throws Exception {
        // Under the en-US qualifier the full tag is "en-US" and the language-only form is "en";
        // without a context the list is empty.
        setContext(RuntimeEnvironment.getApplication());
        assertEquals(List.of("en-US"), CrispUtils.getLocales(false));
        assertEquals(List.of("en"), CrispUtils.getLocales(true));
        setContext(null);
        assertEquals(Collections.emptyList(), CrispUtils.getLocales(false));
    }

    @Test
    public void requestIdsAndNonces() {
        // A request id is the kind's name, a number of one to five digits and a counter; two calls
        // in a row must differ by one in the counter.
        Pattern pattern = Pattern.compile("bucket:url:upload:generate/(\\d{1,5})/(\\d+)");
        Matcher first = pattern.matcher(CrispUtils.buildRequestId(ChatEvent.ChatEventKind.BUCKET_URL_UPLOAD_GENERATE));
        Matcher second = pattern.matcher(CrispUtils.buildRequestId(ChatEvent.ChatEventKind.BUCKET_URL_UPLOAD_GENERATE));
        assertTrue(first.matches() && second.matches());
        assertEquals(Long.parseLong(first.group(2)) + 1, Long.parseLong(second.group(2)));

        // For the date at 1000 ms, each of 200 draws falls in 100000 to 100063, a span of 64
        // values.
        for (int i = 0; i < 200; i++) {
            long nonce = CrispUtils.generateNonce(new Date(1000));
            assertTrue(nonce >= 100000 && nonce <= 100063);
        }

        String day = new SimpleDateFormat("dd").format(new Date());
        // The timestamp has five dash-separated parts, the third being today's day of the month.
        String[] timestamp = CrispUtils.formatTimestamp().split("-");
        assertEquals(5, timestamp.length);
        assertEquals(day, timestamp[2]);
    }

    @Test
    public void reservedSenders() {
        // Message ids -10007 through -10001 are reserved senders, while -10008, just past that
        // range, and an ordinary 42 are not.
        for (long id = -10007; id <= -10001; id++) {
            assertTrue(CrispUtils.isReservedSenderMessage(message(id)));
        }
        assertFalse(CrispUtils.isReservedSenderMessage(message(-10008)));
        assertFalse(CrispUtils.isReservedSenderMessage(message(42)));
    }

    private static ChatMessage message(long id) {
        // Builds a text message with the given id as its second constructor argument and the
        // current date; the other arguments are null or false.
        return new ChatMessage(null, id, null, false, null, null, new Date(), ChatMessage.MessageType.TEXT,
                false, null, false, false);
    }
}
