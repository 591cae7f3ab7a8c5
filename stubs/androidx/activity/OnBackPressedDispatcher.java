/*
 * Stand-in for androidx.activity's OnBackPressedDispatcher: a back press goes to the last added
 * callback that is enabled and whose owner fragment is resumed (as it is whenever its activity
 * takes input); with none, to the fallback.
 */
package androidx.activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {

    private final Runnable fallback;
    private final List<OnBackPressedCallback> callbacks = new ArrayList<>();
    private final List<Fragment> owners = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Fragment owner, OnBackPressedCallback callback) {
        callback.dispatcher = this;
        callbacks.add(callback);
        owners.add(owner);
    }

    void remove(OnBackPressedCallback callback) {
        int i = callbacks.indexOf(callback);
        if (i >= 0) {
            callbacks.remove(i);
            owners.remove(i);
        }
        callback.dispatcher = null;
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled() && owners.get(i).isResumed()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallback != null) fallback.run();
    }
}
