package im.crisp.client.internal.helpdesk;

/**
 * The website's helpdesk as the chat shows it.
 */
public final class HelpdeskData {

    private HelpdeskData() {
    }

    /**
     * A helpdesk article, listed by its title and a short description.
     */
    public static final class HelpdeskArticle {

        private final String title;
        private final String description;

        public HelpdeskArticle(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
