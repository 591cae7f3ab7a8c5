package im.crisp.client.external.notification;

/**
 * The library's push notification client: holds the states of the notification permission.
 */
public final class CrispNotificationClient {

    private CrispNotificationClient() {
    }

    /**
     * NONE until the user has answered the notification permission request.
     */
    public enum PermissionStatus {
        NONE,
        GRANTED,
        DENIED
    }
}
