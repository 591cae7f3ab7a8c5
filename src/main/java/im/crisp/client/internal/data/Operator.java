package im.crisp.client.internal.data;

/**
 * An operator of the website, who answers in the chat.
 */
public final class Operator {

    private final String userId;
    private final String name;

    public Operator(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
