package im.crisp.client.internal.data;

/**
 * Whoever wrote a message; consecutive messages of the same owner form a group.
 */
public interface MessageOwner {
    String getUserId();
}
