/*
 * Stand-in for androidx.fragment's FragmentManager: holds the fragments of an activity, or the
 * child fragments of a fragment, and brings each to its host's state: attach and create, then its
 * view added to the container it was given, then resumed; down again on pause, stop and destroy,
 * and when removed. A fragment's view is made once its container can be found.
 */
package androidx.fragment.app;

import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity activity;
    final Fragment parent;
    final List<Fragment> added = new ArrayList<>();
    int state = Fragment.INITIALIZING;
    boolean stateSaved;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
        this.parent = null;
    }

    FragmentManager(Fragment parent) {
        this.activity = null;
        this.parent = parent;
    }

    FragmentActivity activity() {
        return parent == null ? activity : parent.manager == null ? null : parent.manager.activity();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).tag)) return added.get(i);
        }
        return null;
    }

    /** True once the host's state is saved, until it starts again: a commit then throws. */
    public boolean isStateSaved() {
        return parent == null ? stateSaved : parent.manager != null && parent.manager.isStateSaved();
    }

    void dispatch(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(added)) {
            moveToState(f, newState);
        }
    }

    /**
     * Only onAttach, onCreate, onCreateView, onResume, onPause and onDestroy are called here; the
     * library also calls onViewCreated, onStart, onStop, onDestroyView and onDetach as a fragment
     * moves through its states.
     */
    void moveToState(Fragment f, int target) {
        while (f.state < target) {
            if (f.state == Fragment.INITIALIZING) {
                f.manager = this;
                f.onAttach(activity());
                f.onCreate(null);
            } else if (f.state == Fragment.CREATED) {
                if (!createView(f)) break;
            } else if (f.state == Fragment.STARTED) {
                f.onResume();
            }
            f.state++;
            if (f.childManagerOrNull() != null) f.childManagerOrNull().dispatch(f.state);
        }
        while (f.state > target) {
            if (f.childManagerOrNull() != null) f.childManagerOrNull().dispatch(f.state - 1);
            if (f.state == Fragment.RESUMED) {
                f.onPause();
            } else if (f.state == Fragment.VIEW_CREATED) {
                destroyView(f);
            } else if (f.state == Fragment.CREATED) {
                f.onDestroy();
                f.manager = null;
            }
            f.state--;
        }
    }

    private boolean createView(Fragment f) {
        ViewGroup container = null;
        if (f.containerId != 0) {
            View root = parent == null ? activity.findViewById(f.containerId)
                    : parent.view == null ? null : parent.view.findViewById(f.containerId);
            if (!(root instanceof ViewGroup)) {
                if (parent != null && parent.view == null) return false;
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.containerId)
                        + " for fragment " + f);
            }
            container = (ViewGroup) root;
        }
        f.view = f.onCreateView(LayoutInflater.from(activity()), container, null);
        if (f.view != null && container != null) {
            f.view.setVisibility(f.hidden ? View.GONE : View.VISIBLE);
            if (f.enterTransition instanceof Transition) {
                TransitionManager.beginDelayedTransition(container, (Transition) f.enterTransition);
            }
            container.addView(f.view);
        }
        return true;
    }

    private void destroyView(Fragment f) {
        if (f.view != null && f.view.getParent() instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) f.view.getParent();
            if (f.exitTransition instanceof Transition) {
                TransitionManager.beginDelayedTransition(container, (Transition) f.exitTransition);
            }
            container.removeView(f.view);
        }
        f.view = null;
    }
}
