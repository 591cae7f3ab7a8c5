package im.crisp.client.internal.network.events.outbound;

import java.io.Serializable;
import java.net.URL;

/**
 * Asks for an upload URL for a file; the URL is set once the server generated it.
 */
public final class BucketUrlUploadGenerateEvent implements Serializable {

    private String id;
    private URL url;

    public String getId() {
        return id;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
