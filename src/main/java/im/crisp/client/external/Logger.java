package im.crisp.client.external;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The library's log levels, from the most verbose to the least.
 */
public final class Logger {

    private Logger() {
    }

    public enum Level {
        VERBOSE(android.util.Log.VERBOSE),
        DEBUG(android.util.Log.DEBUG),
        INFO(android.util.Log.INFO),
        WARN(android.util.Log.WARN),
        ERROR(android.util.Log.ERROR);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        /**
         * @return true when this level lets messages of the given level through.
         */
        public boolean isAtLeast(Level level) {
            return priority <= level.priority;
        }

        public HttpLoggingInterceptor.Level toHttpLevel() {
            switch (this) {
                case VERBOSE:
                    return HttpLoggingInterceptor.Level.BODY;
                case DEBUG:
                    return HttpLoggingInterceptor.Level.HEADERS;
                case INFO:
                    return HttpLoggingInterceptor.Level.BASIC;
                default:
                    return HttpLoggingInterceptor.Level.NONE;
            }
        }
    }
}
