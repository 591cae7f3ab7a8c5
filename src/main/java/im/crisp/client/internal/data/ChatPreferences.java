package im.crisp.client.internal.data;

/**
 * The chat's preferences; the states of a conversation's settings, as the adapters map them.
 */
public final class ChatPreferences {

    private ChatPreferences() {
    }

    public static final class ConversationSettings {

        private ConversationSettings() {
        }

        /**
         * Whether and how the user is asked to rate the conversation.
         */
        public enum FeedbackType {
            DEFAULT,
            RATE,
            IGNORE,
            SUBMITTED
        }

        /**
         * Whether a game can be offered.
         */
        public enum GameState {
            POSSIBLE,
            ALREADY_PLAYED_OR_DECLINED
        }

        /**
         * Which contact the user is asked for, if any.
         */
        public enum IdentityType {
            UNDECIDED,
            EMAIL,
            PHONE,
            PROVIDED_OR_NOT_REQUIRED
        }
    }
}
