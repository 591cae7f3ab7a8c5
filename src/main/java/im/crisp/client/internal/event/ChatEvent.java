package im.crisp.client.internal.event;

public final class ChatEvent {

    private ChatEvent() {
    }

    /**
     * The kinds of outbound chat events, each with its name on the wire.
     */
    public enum ChatEventKind {
        BUCKET_URL_UPLOAD_GENERATE("bucket:url:upload:generate");

        private final String value;

        ChatEventKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
