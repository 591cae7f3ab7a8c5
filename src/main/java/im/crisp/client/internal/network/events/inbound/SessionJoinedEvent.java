package im.crisp.client.internal.network.events.inbound;

import java.io.Serializable;

/**
 * The session the server joined this client to.
 */
public final class SessionJoinedEvent implements Serializable {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
