// Stands in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment library): a list of add / replace /
// hide / remove operations that FragmentManager runs on commit and, when put on the back stack, reverses on
// popBackStack. replace has only the short names the app's code uses (r with a tag, q without); the other short
// names (b, o, f, u, h) are one-line aliases.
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
        ops.add(new Op(OP_ADD, fragment, containerViewId, null, tag));
        return this;
    }

    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        return add(containerViewId, fragment, tag);
    }

    /** Adds into a given container view (the pager adapter adds its pages into the pager itself). */
    FragmentTransaction add(ViewGroup container, Fragment fragment) {
        ops.add(new Op(OP_ADD, fragment, container.getId(), container, null));
        return this;
    }

    public FragmentTransaction r(int containerViewId, Fragment fragment, String tag) {
        ops.add(new Op(OP_REPLACE, fragment, containerViewId, null, tag));
        return this;
    }

    public FragmentTransaction q(int containerViewId, Fragment fragment) {
        return r(containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment, 0, null, null));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(new Op(OP_HIDE, fragment, 0, null, null));
        return this;
    }

    public FragmentTransaction o(Fragment fragment) {
        return hide(fragment);
    }

    public FragmentTransaction addToBackStack(String name) {
        this.addToBackStack = true;
        this.name = name;
        return this;
    }

    public FragmentTransaction f(String name) {
        return addToBackStack(name);
    }

    /** Kept for the callers; views change at once (no animation is played). */
    public FragmentTransaction setTransition(int transit) {
        this.transition = transit;
        return this;
    }

    public FragmentTransaction u(int transit) {
        return setTransition(transit);
    }

    /** Runs the transaction (see FragmentManager for when); returns its back stack index or -1. */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        return manager.enqueue(this);
    }

    public int h() {
        return commit();
    }
}
