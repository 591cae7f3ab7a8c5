/*
 * Stand-in for androidx.activity's OnBackPressedCallback: a back handler that an
 * OnBackPressedDispatcher calls while it is enabled, until it is removed.
 */
package androidx.activity;

public abstract class OnBackPressedCallback {

    private final boolean enabled;
    OnBackPressedDispatcher dispatcher;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();

    public final boolean isEnabled() {
        return enabled;
    }

    public final void remove() {
        if (dispatcher != null) dispatcher.remove(this);
    }
}
