/*
 * Tests BinderConnection, PostToMainAction and ReceiverUnregisterAction against Robolectric's
 * shadow application. Each connection reports pairs of binder and message into results. Bindings
 * are served by binders registered on the shadow, and the main looper is idled so that queued
 * connection callbacks run before the assertions.
 */
package app.clash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import x6.q_2;

@RunWith(RobolectricTestRunner.class)
public class ServiceBindingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName service = new ComponentName(app, "com.follow.clash.Service");
    private final List<Object> results = new ArrayList<>();
    /**
     * Fields are rebuilt for each test, so results start empty and hold only that test's reports,
     * in order.
     */
    private final BinderConnection connection = new BinderConnection(new q_2(results::add));

    private void bind() {
        app.bindService(new Intent().setComponent(service), connection, Context.BIND_AUTO_CREATE);
        // Connection callbacks are delivered through the main looper, so idling it makes them
        // happen before bind returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectionReportsBinderNullBinderAndDisconnect() {
        ShadowApplication shadow = shadowOf(app);
        Binder binder = new Binder();
        shadow.setComponentNameAndServiceForBindService(service, binder);
        bind();
        // Registering null makes the second bind hand the connection a null binder, which it
        // reports as null with the message Binder empty.
        shadow.setComponentNameAndServiceForBindService(service, null);
        bind();
        // Makes unbindService call onServiceDisconnected, which gives the third pair.
        shadow.setUnbindServiceCallsOnServiceDisconnected(true);
        app.unbindService(connection);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(new Pair<>(binder, ""), new Pair<>(null, "Binder empty"),
                new Pair<>(null, "Service disconnected")), results);
    }

    @Test
    public void postToMainUnbindsOnMainLooperThenReports() throws Exception {
        // Unbinding does not call onServiceDisconnected here, so after the clear the only report
        // comes from PostToMainAction itself.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        bind();
        results.clear();
        // Invoked from a worker thread, and results stay empty until the main looper is idled,
        // which shows the work is posted there.
        Thread worker = new Thread(() -> new PostToMainAction(app, connection, new q_2(results::add)).invoke());
        worker.start();
        worker.join();
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The connection was unbound on the main looper, and the report that follows is a null
        // binder with an empty message.
        assertEquals(List.of(connection), shadowOf(app).getUnboundServiceConnections());
        assertEquals(List.of(new Pair<>(null, "")), results);
    }

    @Test
    public void unregisterActionUnregistersOnce() {
        A5.h_2 receiver = new A5.h_2(results::add);
        app.registerReceiver(receiver, new IntentFilter("ping"), Context.RECEIVER_NOT_EXPORTED);
        ReceiverUnregisterAction action = new ReceiverUnregisterAction(app, receiver);
        action.invoke();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        // A second invoke unregisters a receiver that is no longer registered, which throws
        // IllegalArgumentException; the action lets it propagate.
        assertThrows(IllegalArgumentException.class, action::invoke);
    }
}
