package im.crisp.client.internal.content;

/**
 * The content of a file message: the file's name, URL and MIME type.
 */
public final class FileMessageContent extends MessageContent {

    private String name;
    private String url;
    private String type;
}
