/*
 * One-method contract answering whether the current device is supported.
 */
package device.oneui;

public interface SupportCheck {
    boolean isSupported();
}
