package im.crisp.client.internal.attachment;

import im.crisp.client.internal.content.MessageContent;

import java.net.URL;

/**
 * The content of an animation message, and a GIF the user can pick to send: the GIF's URL.
 */
public final class GifAttachment extends MessageContent {

    private final URL url;

    public GifAttachment(URL url) {
        this.url = url;
    }

    /**
     * @return the GIF's URL, or null when it has none
     */
    public URL getUrl() {
        return url;
    }
}
