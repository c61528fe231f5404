package in.kpr.indigorummy.CommonMethods;

import android.view.View;
import android.widget.Toast;

/**
 * Small UI helpers shared by the profile package's screens.
 */
public class CommonMethods {

    /**
     * Shows msg briefly, as a short Toast in the anchor's context.
     */
    public static void showSnackbar(View anchor, String msg) {
        Toast.makeText(anchor.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
