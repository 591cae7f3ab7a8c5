package im.crisp.client.external.data.message;

/**
 * A message of the conversation, as the library's users see it.
 */
public final class Message {

    private Message() {
    }

    /**
     * Where a message comes from; on the wire its value string.
     */
    public enum Origin {
        CHAT("chat"),
        LOCAL("local");

        private final String value;

        Origin(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * @return the origin with this value, or null when there is none.
         */
        public static Origin fromString(String value) {
            for (Origin origin : values()) {
                if (origin.value.equals(value)) {
                    return origin;
                }
            }
            return null;
        }
    }
}
