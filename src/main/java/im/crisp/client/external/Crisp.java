/*
 * Holds the chat library's process-wide state in static fields. configure stores the application
 * context, which getContext and getApplicationContext both return, and until configure runs both
 * return null. The log methods filter messages against a level that starts at WARN.
 */
package im.crisp.client.external;

import android.content.Context;
import android.util.Log;

import im.crisp.client.internal.cache.CrispCache;

/**
 * The chat library's entry point: its context and its log.
 */
public final class Crisp {

    private static Context context;
    private static Logger.Level logLevel = Logger.Level.WARN;

    private Crisp() {
    }

    /**
     * Starts the library: keeps the application context and opens the cache for the website.
     */
    public static void configure(Context context, String websiteId) {
        Crisp.context = context.getApplicationContext();
        CrispCache.getOrCreate(context).setWebsite(websiteId);
    }

    public static Context getContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static Logger.Level getLogLevel() {
        return logLevel;
    }

    public static void log(Logger.Level level, String tag, String message) {
        // With the default WARN level, only WARN and ERROR get through: a DEBUG message fails
        // because WARN's priority 5 is not at most DEBUG's 3.
        if (logLevel.isAtLeast(level)) {
            Log.println(level.priority, tag, message);
        }
    }

    public static void logError(String tag, Throwable throwable) {
        log(Logger.Level.ERROR, tag, Log.getStackTraceString(throwable));
    }

    public static void logException(String tag, Exception exception) {
        logError(tag, exception);
    }
}
