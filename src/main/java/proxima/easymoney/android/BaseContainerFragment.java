/*
 * Swaps the screen shown inside a tab through the child fragment manager and applies the swap at
 * once; with addToBackStack the back key brings the previous screen back.
 */
package proxima.easymoney.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * A tab's container: its screens replace one another in R.id.container_framelayout.
 */
public class BaseContainerFragment extends Fragment {

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container_framelayout, fragment);
        transaction.commit();
        // Runs the commit now instead of later, so the new fragment is in place when this returns.
        getChildFragmentManager().executePendingTransactions();
    }
}
