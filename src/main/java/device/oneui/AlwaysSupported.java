/*
 * SupportCheck whose isSupported() returns true on every device, unconditionally.
 */
package device.oneui;

public final class AlwaysSupported implements SupportCheck {

    @Override
    public final boolean isSupported() {
        return true;
    }
}
