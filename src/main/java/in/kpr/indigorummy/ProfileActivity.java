package in.kpr.indigorummy;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import in.kpr.indigorummy.fragments.ProfileOverviewFragment;

/**
 * Shows ProfileOverviewFragment, added under its class name as tag and onto the back stack under
 * the same name (reloadFragment and popFragment rely on both). Finishes once the stack is empty.
 */
public class ProfileActivity extends FragmentActivity {

    private static final String FRAGMENT_TAG = ProfileOverviewFragment.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fm.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            fm.beginTransaction().add(android.R.id.content, new ProfileOverviewFragment(), FRAGMENT_TAG)
                    .addToBackStack(FRAGMENT_TAG).commit();
        }
    }
}
