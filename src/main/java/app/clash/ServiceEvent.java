/*
 * Lists the two lifecycle events a service reports: created, destroyed.
 */
package app.clash;

public enum ServiceEvent {
    SERVICE_CREATED,
    SERVICE_DESTROYED
}
