/*
 * Checks, against Robolectric's shadowed ConnectivityManager, how NetworkUtils decides
 * connectivity from the active network's transports, notifies listeners from its network callback,
 * derives the website id and builds its OkHttp client. Each test shapes the network through
 * setTransports before calling NetworkUtils. Reflection on Crisp's static fields reaches states
 * that configure alone does not give, and tearDown restores the log level that one test raises.
 */
package im.crisp.client.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.cache.CrispCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private Context context;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test starts with Crisp configured on the test application with website "abc/def",
        // which websiteIdIsTheLastPathSegment reads back as "def".
        Crisp.configure(context, "abc/def");
    }

    @After
    public void tearDown() throws Exception {
        // Puts the log level back to WARN, because loggingInterceptorOnlyAboveNone raises it to
        // DEBUG and the static value would otherwise carry into later tests.
        setCrispField("logLevel", Logger.Level.WARN);
    }

    private static void setCrispField(String name, Object value) throws Exception {
        // The fields are static, so set takes null as its target; setAccessible lifts Java access
        // checks on the declared field.
        Field field = Crisp.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void setTransports(int... transports) {
        // Starts from empty capabilities each time, so a call with no arguments leaves the active
        // network with no transport at all, and earlier transports never linger.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    @Test
    public void connectedOnlyOverWifiCellularOrEthernet() throws Exception {
        // Each of these three transports alone makes both checks report connected.
        for (int transport : new int[] {NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_ETHERNET}) {
            setTransports(transport);
            assertTrue(NetworkUtils.isConnected(context));
            assertTrue(NetworkUtils.isNetworkAvailable());
        }
        // Bluetooth alone, and then no transport at all, both count as disconnected.
        setTransports(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        assertFalse(NetworkUtils.isConnected(context));
        setTransports();
        assertFalse(NetworkUtils.isConnected(context));

        setTransports(NetworkCapabilities.TRANSPORT_WIFI);
        // With Crisp's context cleared, isNetworkAvailable reports false even on Wi-Fi, so it
        // depends on that static context rather than on a passed one.
        setCrispField("context", null);
        assertFalse(NetworkUtils.isNetworkAvailable());
    }

    @Test
    public void callbackTellsListenersUntilUnregistered() {
        List<String> heard = new ArrayList<>();
        NetworkUtils.NetworkListener listener = new NetworkUtils.NetworkListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        };
        // Adding the same listener twice returns false the second time, and a second registration
        // still leaves a single callback with the connectivity manager.
        assertTrue(NetworkUtils.addListener(listener));
        assertFalse(NetworkUtils.addListener(listener));
        NetworkUtils.registerNetworkCallback(context);
        NetworkUtils.registerNetworkCallback(context);
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());

        // The test drives the registered callback by hand instead of waiting for real network
        // changes.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();
        callback.onAvailable(connectivityManager.getActiveNetwork());
        // onLost while a cellular transport is still present tells nothing, so listeners hear
        // disconnected only once the active network has no accepted transport left.
        setTransports(NetworkCapabilities.TRANSPORT_CELLULAR);
        callback.onLost(connectivityManager.getActiveNetwork());
        assertEquals(List.of("connected"), heard);
        setTransports();
        callback.onLost(connectivityManager.getActiveNetwork());
        assertEquals(List.of("connected", "disconnected"), heard);

        // Removal reports false when the listener is already gone; after unregistering, a new
        // registration works again, and the final unregister leaves no callback behind.
        assertTrue(NetworkUtils.removeListener(listener));
        assertFalse(NetworkUtils.removeListener(listener));
        NetworkUtils.unregisterNetworkCallback(context);
        assertTrue(shadowOf(connectivityManager).getNetworkCallbacks().isEmpty());
        NetworkUtils.registerNetworkCallback(context);
        assertEquals(1, shadowOf(connectivityManager).getNetworkCallbacks().size());
        NetworkUtils.unregisterNetworkCallback(context);
    }

    @Test
    public void websiteIdIsTheLastPathSegment() throws Exception {
        // Worked cases: "abc/def" gives "def", a trailing slash is ignored so "abc/" gives "abc",
        // and "my site?x=1" loses its query and has its space percent-encoded as "my%20site".
        assertEquals("def", NetworkUtils.getWebsiteId());
        CrispCache.getInstance().setWebsite("abc/");
        assertEquals("abc", NetworkUtils.getWebsiteId());
        CrispCache.getInstance().setWebsite("my site?x=1");
        assertEquals("my%20site", NetworkUtils.getWebsiteId());
    }

    @Test
    public void clientSendsOnlyWhileConnected() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 takes any free port on the loopback address; try-with-resources closes the server
        // when the test ends, which makes accept throw and ends the acceptor thread.
        try (ServerSocket server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        // Each connection is answered on its own thread so the acceptor can go
                        // straight back to accept.
                        new Thread(() -> answer(socket, requests)).start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            thread.start();
            Request request = new Request.Builder()
                    .url("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/").build();
            // One client is reused for both calls, so the different outcomes come only from the
            // transports set before each call.
            OkHttpClient client = NetworkUtils.createHttpClient();

            setTransports();
            // With no transport the call fails with an IOException.
            assertThrows(IOException.class, () -> client.newCall(request).execute());

            setTransports(NetworkCapabilities.TRANSPORT_WIFI);
            try (Response response = client.newCall(request).execute()) {
                assertEquals("ok", response.body().string());
            }
            // Had the first call sent its request, the server would have answered two.
            assertEquals(1, requests.get());
        }
    }

    private static void answer(Socket socket, AtomicInteger requests) {
        // Reads header lines up to the blank line that ends them; only a connection that delivers
        // a full header block is counted and answered, so a client that connects and closes
        // without a request adds nothing.
        try (socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line = reader.readLine();
            while (line != null && !line.isEmpty()) {
                line = reader.readLine();
            }
            if (line != null) {
                requests.incrementAndGet();
                OutputStream out = socket.getOutputStream();
                // Content-Length 2 and Connection: close let the client read exactly "ok" and then
                // see the stream end.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes());
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    @Test
    public void loggingInterceptorOnlyAboveNone() throws Exception {
        // At the log level left from setUp the client has no application interceptors; at DEBUG
        // the first one is an HttpLoggingInterceptor set to HEADERS, and one network interceptor
        // is added.
        assertTrue(NetworkUtils.createHttpClient().interceptors().isEmpty());
        setCrispField("logLevel", Logger.Level.DEBUG);
        OkHttpClient client = NetworkUtils.createHttpClient();
        assertEquals(HttpLoggingInterceptor.Level.HEADERS,
                ((HttpLoggingInterceptor) client.interceptors().get(0)).getLevel());
        assertEquals(1, client.networkInterceptors().size());
    }
}
