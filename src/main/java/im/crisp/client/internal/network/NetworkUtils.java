/*
 * Collects the network helpers: a connectivity check, a single process-wide ConnectivityManager
 * callback that fans availability changes out to registered listeners, normalization of the
 * configured website ID with a one-entry cache, and creating and sending HTTP requests. The static
 * fields are shared by all callers. Listener notifications flow only between
 * registerNetworkCallback and unregisterNetworkCallback.
 */
package im.crisp.client.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.exception.CrispException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import unnamed.ConnectivityInterceptor;

public final class NetworkUtils {

    /**
     * Used only by getWebsiteId, as a prefix that lets the configured ID be parsed as a URL path.
     */
    private static final String BASE_URL = "https://website.example/";

    /**
     * Read and changed only inside methods synchronized on the class, and kept free of duplicates
     * by addListener.
     */
    private static final ArrayList<NetworkListener> listeners = new ArrayList<>();

    /**
     * Non-null exactly while a callback is registered; register and unregister check it, so
     * repeated calls do nothing.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    public interface NetworkListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Holds the result derived from lastWebsiteId; both are set together only after a successful
     * parse.
     */
    private static String cachedWebsiteId;

    private static String lastWebsiteId;

    /**
     * A null context falls back to the application context; false is returned when none is
     * available or the system service throws SecurityException.
     */
    public static boolean isConnected(Context context) {
        Context appContext = context;

        if (appContext == null) {
            appContext = Crisp.getApplicationContext();
        }

        if (appContext == null) {
            return false;
        }

        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // On API 29 and later, only a cellular, Wi-Fi or Ethernet transport counts as
            // connected; any other transport alone reports false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities =
                        connectivityManager.getNetworkCapabilities(activeNetwork);

                return capabilities != null
                        && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || capabilities.hasTransport(
                                        NetworkCapabilities.TRANSPORT_ETHERNET));
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            }
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void registerNetworkCallback(Context context) {
        if (networkCallback != null) {
            return;
        }

        networkCallback =
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        onNetworkAvailable();
                    }

                    @Override
                    public void onLost(Network network) {
                        // The request matches every network, so another one may still be up.
                        if (!isNetworkAvailable()) {
                            onNetworkLost();
                        }
                    }
                };

        // The request is built with no extra criteria.
        NetworkRequest request = new NetworkRequest.Builder().build();

        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .registerNetworkCallback(request, networkCallback);
    }

    private static synchronized void notifyDisconnected() {
        // A copy is walked, so a listener may remove itself from its callback.
        for (NetworkListener listener : new ArrayList<>(listeners)) {

            // Listeners are called while the class lock is held, so these calls are serialized
            // with addListener and removeListener on other threads.
            listener.onDisconnected();
        }
    }

    // Normalizes the configured website ID by parsing it as a URL path and keeping the last segment
    public static String getWebsiteId() throws CrispException {
        String config = CrispCache.getInstance().getWebsite();
        // Re-parsed only when nothing is cached or the configured value differs from the one last
        // parsed.
        if (cachedWebsiteId == null || !config.equals(lastWebsiteId)) {
            try {
                URL url = new URL(BASE_URL + config);
                // Rebuilding through the multi-argument URI constructor quotes characters illegal
                // in a path, such as a space becoming %20, and the query is dropped because
                // getPath excludes it.
                URI uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), null);
                URL normalizedURL = uri.toURL();
                // For config "abc/def" the path is "/abc/def", which splits to "", "abc", "def",
                // so "def" is kept; with a trailing slash, as in "abc/", split drops the empty
                // tail and "abc" is kept.
                String[] segments = normalizedURL.getPath().split("/");
                cachedWebsiteId = segments[segments.length - 1];
                lastWebsiteId = config;
            } catch (MalformedURLException | URISyntaxException exception) {
                // The cache is left untouched, so a bad value is parsed again and throws again on
                // every call.
                throw new CrispException("Invalid WebsiteID", exception);
            }
        }

        return cachedWebsiteId;
    }

    public static boolean isNetworkAvailable() {
        return isConnected(null);
    }

    public static void onNetworkAvailable() {
        notifyConnected();
    }

    public static void onNetworkLost() {
        notifyDisconnected();
    }

    public static void unregisterNetworkCallback(Context context) {
        if (networkCallback == null) {
            return;
        }

        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .unregisterNetworkCallback(networkCallback);

        // Cleared so a later registerNetworkCallback can create and register a fresh callback.
        networkCallback = null;
    }

    public static synchronized boolean removeListener(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            return false;
        }

        listeners.remove(listener);
        // True only when the listener was present and has been removed.
        return true;
    }

    public static void log(String message) {
        logInfo(message);
    }

    private static synchronized void notifyConnected() {
        for (NetworkListener listener : new ArrayList<>(listeners)) {
            listener.onConnected();
        }
    }

    public static OkHttpClient createHttpClient() {
        ConnectivityInterceptor networkInterceptor = new ConnectivityInterceptor();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The ConnectivityInterceptor goes into the builder's network interceptors; an
        // HttpLoggingInterceptor carrying the log level is added to its interceptors only when
        // Crisp's log level maps to something other than Level.NONE.
        clientBuilder.networkInterceptors().add(networkInterceptor);
        HttpLoggingInterceptor.Level loggingLevel = Crisp.getLogLevel().toHttpLevel();

        if (loggingLevel != HttpLoggingInterceptor.Level.NONE) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            interceptor.setLevel(loggingLevel);
            clientBuilder.interceptors().add(interceptor);
        }

        // A new client is built on every call.
        return clientBuilder.build();
    }

    private static Response sendIfConnected(Interceptor.Chain chain) throws IOException {
        // When there is no connectivity, nothing is sent and null is returned, so callers of
        // performRequest must handle null.
        if (isNetworkAvailable()) {
            // The chain's request is passed to its own proceed method, and its response returned.
            return chain.proceed(chain.request());
        } else {
            log("No network connectivity");
            return null;
        }
    }

    private static void logInfo(String message) {
        Crisp.log(Logger.Level.INFO, "Crisp", message);
    }

    public static Response performRequest(Interceptor.Chain chain) throws IOException {
        return sendIfConnected(chain);
    }

    public static synchronized boolean addListener(NetworkListener listener) {
        if (listeners.contains(listener)) {
            // A duplicate is rejected with false, which keeps each listener from being notified
            // twice.
            return false;
        }

        listeners.add(listener);
        return true;
    }
}
