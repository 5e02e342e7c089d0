/*
 * Hosts the dashboard by placing HomeFragment into the fragment_dash container as soon as its view
 * is created. openFragment lets other screens be swapped into that container, and it updates the
 * action bar title to match.
 */
package app.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.odia.djremix.R;

import fenvazo.tamilaudiopro.Activity.MainActivity;

/*Dashboard Fragment*/
public class DashboardFragment extends Fragment {
    private FragmentManager fragmentManager;

    /**
     * A title equal to the search string stacks the new fragment: the fragment at the index equal
     * to the back stack size is hidden (index 0 on an empty stack), and the new one is added to
     * the back stack. Any other title replaces the container's content without a back stack entry.
     */
    public void openFragment(Fragment fragment, String fragmentTitle) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (fragmentTitle.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, fragmentTitle);
            transaction.addToBackStack(fragmentTitle);
        } else {
            transaction.replace(R.id.fragment_dash, fragment, fragmentTitle);
        }
        transaction.commit();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(fragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        // Stored before openFragment is called, because openFragment reads this field.
        fragmentManager = getFragmentManager();
        openFragment(new HomeFragment(), getString(R.string.home));
        return root;
    }
}
