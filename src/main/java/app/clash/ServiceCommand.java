/*
 * Lists the commands a service can be sent: stop, start, toggle.
 */
package app.clash;

public enum ServiceCommand {
    STOP,
    START,
    TOGGLE
}
