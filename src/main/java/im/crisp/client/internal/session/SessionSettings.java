package im.crisp.client.internal.session;

import im.crisp.client.internal.cache.CrispCache;

/**
 * The settings of the current chat session.
 */
public final class SessionSettings {

    private SessionSettings() {
    }

    /**
     * @return the website the library is configured with, or null before Crisp.configure
     */
    public static String getWebsiteId() {
        CrispCache cache = CrispCache.getInstance();
        return cache == null ? null : cache.getWebsite();
    }
}
