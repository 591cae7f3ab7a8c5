package im.crisp.client.internal.event;

/**
 * The payload an event carries; each kind of payload is a subclass.
 */
public abstract class EventPayload {
}
