// Stands in for androidx.fragment.app.FragmentManager (AndroidX Fragment library): keeps an activity's fragments,
// runs their transactions into the container views and moves each fragment through its lifecycle with the
// activity's (attach/create when the activity is created, view at start, then start, resume, and back down).
//
// When work runs: as in the library, commit() and popBackStack() are queued (a fragment that commits goes on with
// its own code first; a loop that pops while reading getBackStackEntryCount() sees the count unchanged) and run
// when the main looper next runs its messages (tests idle the main looper), or at executePendingTransactions();
// the activity's back key pops at once.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity host;
    private final ArrayList<Fragment> added = new ArrayList<>();
    /** Fragments that are attached (state above INITIALIZING), added or kept by the back stack. */
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private int hostState = Fragment.INITIALIZING;
    private boolean executing;
    private boolean posted;
    private boolean needMenuInvalidate;
    private int nextBackStackIndex;
    private Handler handler;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragments, in the order they were added. */
    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    /** Queues a pop of the top back stack entry. */
    public void popBackStack() {
        pending.add(new Runnable() {
            @Override
            public void run() {
                popTop();
            }
        });
        scheduleExecute();
    }

    /** Pops the top back stack entry now; false when the back stack is empty. */
    boolean popBackStackImmediate() {
        // The library's popBackStackImmediate is public and throws IllegalStateException when
        // called while transactions are executing; here it is package-private and has no such
        // check, so it runs the pending work and the pop even then.
        execPendingActions();
        executing = true;
        boolean popped;
        try {
            popped = popTop();
        } finally {
            executing = false;
        }
        execPendingActions();
        return popped;
    }

    int enqueue(final FragmentTransaction transaction) {
        int index = transaction.addToBackStack ? nextBackStackIndex++ : -1;
        pending.add(new Runnable() {
            @Override
            public void run() {
                execute(transaction);
            }
        });
        scheduleExecute();
        return index;
    }

    public boolean executePendingTransactions() {
        boolean any = !pending.isEmpty();
        // The library throws IllegalStateException when this is called while transactions are
        // executing; here that call runs nothing and returns whether work was queued.
        if (!executing) {
            execPendingActions();
        }
        return any;
    }

    private void scheduleExecute() {
        if (posted) {
            return;
        }
        posted = true;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                posted = false;
                if (!executing) {
                    execPendingActions();
                }
            }
        });
    }

    private void execPendingActions() {
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
            }
        } finally {
            executing = false;
        }
        if (needMenuInvalidate) {
            needMenuInvalidate = false;
            host.invalidateOptionsMenu();
        }
    }

    private void execute(FragmentTransaction transaction) {
        if (transaction.addToBackStack) {
            for (FragmentTransaction.Op op : transaction.ops) {
                op.fragment.backStackNesting++;
            }
        }
        for (FragmentTransaction.Op op : transaction.ops) {
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    addFragment(op.fragment, op.containerId, op.container, op.tag);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    op.removed.clear();
                    for (Fragment old : new ArrayList<>(added)) {
                        if (old.containerId == op.containerId && old != op.fragment) {
                            if (transaction.addToBackStack) {
                                old.backStackNesting++;
                            }
                            op.removed.add(old);
                            removeFragment(old);
                        }
                    }
                    addFragment(op.fragment, op.containerId, op.container, op.tag);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    removeFragment(op.fragment);
                    break;
                case FragmentTransaction.OP_HIDE:
                    setHidden(op.fragment, true);
                    break;
                default:
                    break;
            }
        }
        if (transaction.addToBackStack) {
            backStack.add(transaction);
        }
    }

    /** Undoes the top back stack entry's operations, last first. */
    private boolean popTop() {
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        for (FragmentTransaction.Op op : transaction.ops) {
            op.fragment.backStackNesting--;
            for (Fragment old : op.removed) {
                old.backStackNesting--;
            }
        }
        for (int i = transaction.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = transaction.ops.get(i);
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    removeFragment(op.fragment);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    removeFragment(op.fragment);
                    for (Fragment old : op.removed) {
                        addFragment(old, old.containerId, old.container, old.tag);
                    }
                    break;
                case FragmentTransaction.OP_REMOVE:
                    addFragment(op.fragment, op.fragment.containerId, op.fragment.container, op.fragment.tag);
                    break;
                case FragmentTransaction.OP_HIDE:
                    setHidden(op.fragment, false);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void addFragment(Fragment fragment, int containerId, ViewGroup container, String tag) {
        if (fragment.added) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        fragment.fragmentManager = this;
        fragment.containerId = containerId;
        fragment.container = container;
        fragment.tag = tag;
        fragment.added = true;
        added.add(fragment);
        if (fragment.hasMenu && fragment.menuVisible && !fragment.hidden) {
            needMenuInvalidate = true;
        }
        moveToState(fragment, hostState);
    }

    private void removeFragment(Fragment fragment) {
        if (!fragment.added) {
            return;
        }
        added.remove(fragment);
        fragment.added = false;
        if (fragment.hasMenu && fragment.menuVisible && !fragment.hidden) {
            needMenuInvalidate = true;
        }
        moveToState(fragment, fragment.backStackNesting > 0
                ? Math.min(hostState, Fragment.CREATED) : Fragment.INITIALIZING);
    }

    private void setHidden(Fragment fragment, boolean hidden) {
        if (fragment.hidden == hidden) {
            return;
        }
        fragment.hidden = hidden;
        if (fragment.view != null) {
            fragment.view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        if (fragment.hasMenu && fragment.menuVisible && fragment.added) {
            needMenuInvalidate = true;
        }
    }

    /** Moves every fragment with the activity: called by FragmentActivity's lifecycle. */
    void dispatchState(int state) {
        hostState = state;
        executing = true;
        try {
            if (state == Fragment.INITIALIZING) {
                for (Fragment fragment : new ArrayList<>(active)) {
                    moveToState(fragment, Fragment.INITIALIZING);
                }
            } else {
                for (Fragment fragment : new ArrayList<>(added)) {
                    if (fragment.added) {
                        moveToState(fragment, state);
                    }
                }
            }
        } finally {
            executing = false;
        }
        execPendingActions();
    }

    private void moveToState(Fragment f, int newState) {
        while (f.state < newState) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    f.host = host;
                    f.fragmentManager = this;
                    if (!active.contains(f)) {
                        active.add(f);
                    }
                    f.onAttach(host);
                    f.onCreate(null);
                    f.state = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    createView(f);
                    f.state = Fragment.ACTIVITY_CREATED;
                    f.onActivityCreated(null);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.state = Fragment.STARTED;
                    f.onStart();
                    break;
                default:
                    f.state = Fragment.RESUMED;
                    f.onResume();
                    break;
            }
        }
        while (f.state > newState) {
            switch (f.state) {
                // The library calls onPause when a fragment leaves RESUMED; here the fragment gets
                // no callback.
                case Fragment.RESUMED:
                    f.state = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    f.state = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.view != null && f.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.view.getParent()).removeView(f.view);
                    }
                    f.view = null;
                    f.state = Fragment.CREATED;
                    break;
                // The library calls onDestroy and onDetach on the way to INITIALIZING; this stub
                // only clears host and its own bookkeeping.
                default:
                    f.state = Fragment.INITIALIZING;
                    f.host = null;
                    active.remove(f);
                    if (!f.added) {
                        f.fragmentManager = null;
                    }
                    break;
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = f.container;
        if (container == null && f.containerId != 0) {
            View found = host.findViewById(f.containerId);
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.containerId) + " for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        f.view = f.onCreateView(host.getLayoutInflater(), container, null);
        if (f.view != null) {
            if (f.hidden) {
                f.view.setVisibility(View.GONE);
            }
            if (container != null) {
                container.addView(f.view);
            }
        }
    }

    /** The activity's options menu: every added, shown fragment that asked for it adds its items. */
    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasMenu && f.menuVisible && !f.hidden && f.state >= Fragment.CREATED) {
                show = true;
                f.onCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasMenu && f.menuVisible && !f.hidden && f.state >= Fragment.CREATED
                    && f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
