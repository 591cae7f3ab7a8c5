package im.crisp.client.internal.content;

/**
 * The content of a text message; on the wire it is the bare string.
 */
public final class TextContent extends MessageContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
