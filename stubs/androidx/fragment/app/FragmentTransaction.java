/*
 * Stand-in for androidx.fragment's FragmentTransaction: a list of adds, shows, hides and removes
 * that commit runs in order, at once, on its FragmentManager.
 */
package androidx.fragment.app;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> {
            if (fragment.manager != null) throw new IllegalStateException("Fragment already added: " + fragment);
            fragment.containerId = containerViewId;
            fragment.tag = tag;
            manager.added.add(fragment);
            manager.moveToState(fragment, manager.state);
        });
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> setHidden(fragment, false));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(() -> setHidden(fragment, true));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> {
            if (manager.added.remove(fragment)) manager.moveToState(fragment, Fragment.INITIALIZING);
        });
        return this;
    }

    /**
     * commit runs the operations at once here, like the library's commitNow; the library's commit
     * schedules them for the main thread and throws if the same transaction is committed again.
     */
    public void commit() {
        if (manager.isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        for (Runnable op : ops) op.run();
        ops.clear();
    }

    private static void setHidden(Fragment fragment, boolean hidden) {
        fragment.hidden = hidden;
        if (fragment.view != null) fragment.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
