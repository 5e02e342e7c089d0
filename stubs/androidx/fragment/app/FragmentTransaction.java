// Stands in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library): a list of add / replace /
// hide / remove operations that FragmentManager runs on commit and, when put on the back stack, reverses on
// popBackStack.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;

    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;
    static final int OP_HIDE = 4;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final ViewGroup container;
        final String tag;
        /** The fragments a replace took out of the container (put back when the entry is popped). */
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment, int containerId, ViewGroup container, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.container = container;
            this.tag = tag;
        }
    }

    final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    String name;
    int transition;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        // AndroidX also rejects a fragment class here that is anonymous or not public and static;
        // this stub records any fragment.
        ops.add(new Op(OP_ADD, fragment, containerViewId, null, tag));
        return this;
    }

    /** Adds into a given container view (the pager adapter adds its pages into the pager itself). */
    FragmentTransaction add(ViewGroup container, Fragment fragment) {
        ops.add(new Op(OP_ADD, fragment, container.getId(), container, null));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        // No check is made on the id; AndroidX's replace throws IllegalArgumentException for a
        // containerViewId of 0.
        ops.add(new Op(OP_REPLACE, fragment, containerViewId, null, tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment, 0, null, null));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(new Op(OP_HIDE, fragment, 0, null, null));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    /** Kept for the callers; views change at once (no animation is played). */
    public FragmentTransaction setTransition(int transit) {
        this.transition = transit;
        return this;
    }

    /** Runs the transaction (see FragmentManager for when); returns its back stack index or -1. */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        return manager.enqueue(this);
    }

}
