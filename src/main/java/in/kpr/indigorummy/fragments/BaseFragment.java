package in.kpr.indigorummy.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the profile package's fragments: back-stack popping and view visibility helpers.
 */
public class BaseFragment extends Fragment {

    /**
     * Pops the back stack down to and including the entry named tag (fragments are added to the
     * back stack under their tag).
     */
    public void popFragment(String tag) {
        FragmentManager fm = getFragmentManager();
        if (fm != null && !fm.isStateSaved()) {
            fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Makes the view VISIBLE. */
    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Makes the view GONE. */
    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /** Makes the view INVISIBLE; it keeps its space in the layout. */
    public void invisibleView(View view) {
        view.setVisibility(View.INVISIBLE);
    }
}
