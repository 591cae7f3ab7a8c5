/*
 * Exercises BackgroundTask's four kinds by running each task directly on the test thread. Kinds 1
 * to 3 are picked by the constructor's trailing int, and kind 4 by the three-argument context,
 * wrapper and latch constructor. Kind 1 sends an event whose trailing ack is split off. Kind 2
 * posts a supplier's value to a consumer through a handler. Kind 3 makes a call under a lock and
 * reports afterwards. Kind 4 acknowledges intents and counts down a latch.
 */
package app.clash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Passes a countDown to X5.a_2.a and waits up to five seconds for it; assertTrue fails the
     * test on timeout. The kind-1 test calls this before it reads the send buffer.
     */
    private static void awaitEventThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        X5.a_2.a(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void kind1SplitsTrailingAck() throws Exception {
        O5.r_2 socket = new O5.r_2();
        O5.q_2 ack = new O5.q_2() { };
        new BackgroundTask(socket, new Object[] {"x", 2, ack}, "send", 1).run();
        // An empty argument array still sends the bare event name.
        new BackgroundTask(socket, new Object[0], "ping", 1).run();
        awaitEventThread();
        // The event name is put first and the ack is left out of the sent array, so x, 2, ack
        // under send becomes send, x, 2.
        assertArrayEquals(new Object[] {"send", "x", 2}, socket.sendBuffer.get(0));
        assertArrayEquals(new Object[] {"ping"}, socket.sendBuffer.get(1));
        // Only the first send had an ack, so exactly one entry is kept, under id 0; the ping adds
        // none.
        assertEquals(List.of(0), new ArrayList<>(socket.acks.keySet()));
        assertEquals(ack, socket.acks.get(0));
    }

    @Test
    public void kind2PostsValueOrNullToConsumer() {
        List<Object> values = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        S.f_2 consumer = values::add;
        // The supplier's value reaches the consumer through the handler rather than by a direct
        // call.
        new BackgroundTask(handler, (S.e_2) () -> "v", consumer, 2).run();
        // A supplier that throws delivers null instead of letting the exception out of run.
        new BackgroundTask(handler, (S.e_2) () -> { throw new Exception("x"); }, consumer, 2).run();
        // Nothing arrives until the main looper is idled, which shows delivery is posted.
        assertTrue(values.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Both results arrive in posting order, the null one second.
        assertEquals(Arrays.asList("v", null), values);
    }

    @Test
    public void kind3ReportsSuccessAfterLockedCall() {
        List<String> steps = new ArrayList<>();
        // Each callback records whether the calling thread holds the monitor of X4.m_2.f at that
        // moment.
        X4.e_2 call = plugin -> steps.add("call locked=" + Thread.holdsLock(X4.m_2.f));
        W4.j_2 result = value -> steps.add("success locked=" + Thread.holdsLock(X4.m_2.f));
        new BackgroundTask(new X4.m_2(), call, result, 3).run();
        // The call runs inside the lock and the success report comes only after it is released, in
        // that order.
        assertEquals(List.of("call locked=true", "success locked=false"), steps);
    }

    @Test
    public void kind4AcknowledgesPushWithMessageId() {
        h3.n_2 client = h3.n_2.b(context);
        // Counting from the earlier size means only what these three tasks send is checked.
        int before = client.sent.size();
        // Each of the three tasks must count the latch down once, including the one whose intent
        // carries no id.
        CountDownLatch latch = new CountDownLatch(3);
        Intent google = new Intent().putExtra("google.message_id", "g1").putExtra("google.product_id", 7);
        new BackgroundTask(context, new h3.a_2(google), latch).run();
        new BackgroundTask(context, new h3.a_2(new Intent().putExtra("message_id", "m2")), latch).run();
        // An intent with neither id key is counted down but sends nothing, hence before + 2 below.
        new BackgroundTask(context, new h3.a_2(new Intent()), latch).run();
        assertEquals(0, latch.getCount());
        assertEquals(before + 2, client.sent.size());
        h3.m_2 first = client.sent.get(before);
        h3.m_2 second = client.sent.get(before + 1);
        // Each acknowledgement gets its own id.
        assertNotEquals(first.id, second.id);
        Bundle a = first.data;
        assertEquals("g1", a.getString("google.message_id"));
        assertEquals(7, a.getInt("google.product_id"));
        // The sent data carries supports_message_handled set to true.
        assertTrue(a.getBoolean("supports_message_handled"));
        // A plain message_id is sent under the prefixed key, and a product id is added only when
        // the intent has one.
        assertEquals("m2", second.data.getString("google.message_id"));
        assertFalse(second.data.containsKey("google.product_id"));
    }
}
