package im.crisp.client.internal.network.events.inbound;

import java.io.Serializable;

/**
 * The settings of a website, sent by the server.
 */
public final class SettingsEvent implements Serializable {

    private String websiteId;

    public String getWebsiteId() {
        return websiteId;
    }
}
