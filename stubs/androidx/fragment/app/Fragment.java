/*
 * Stand-in for androidx.fragment's Fragment: a piece of a screen with its own view and lifecycle,
 * moved through its states by the FragmentManager that holds it; its child fragments follow it.
 */
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    static final int INITIALIZING = 0, CREATED = 1, VIEW_CREATED = 2, STARTED = 3, RESUMED = 4;

    int state = INITIALIZING;
    int containerId;
    String tag;
    boolean hidden;
    View view;
    FragmentManager manager;
    Object enterTransition;
    Object exitTransition;
    private FragmentManager childManager;

    /**
     * Overrides need not call super here; the library's Fragment throws SuperNotCalledException
     * when an override of onAttach, onCreate, onResume, onPause or onDestroy skips super.
     */
    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public final View getView() {
        return view;
    }

    public final boolean isResumed() {
        return state == RESUMED;
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = manager == null ? null : manager.activity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }

    public final Fragment getParentFragment() {
        return manager == null ? null : manager.parent;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(this);
            childManager.state = state;
        }
        return childManager;
    }

    FragmentManager childManagerOrNull() {
        return childManager;
    }

    public void setEnterTransition(Object transition) {
        enterTransition = transition;
    }

    public void setExitTransition(Object transition) {
        exitTransition = transition;
    }
}
