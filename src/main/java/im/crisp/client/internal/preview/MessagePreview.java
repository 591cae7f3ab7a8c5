package im.crisp.client.internal.preview;

import java.io.Serializable;

/**
 * A link preview attached to a message.
 */
public final class MessagePreview implements Serializable {

    private String url;
    private String website;
    private String title;
}
