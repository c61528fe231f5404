package in.glg.rummy.CommonMethods;

import android.view.View;
import android.widget.Toast;

/**
 * Small UI helpers shared by the game screens.
 */
public final class CommonMethods {

    private CommonMethods() {
    }

    /**
     * Shows {@code message} briefly to the user, from the screen that holds {@code view}.
     */
    public static void showSnackbar(View view, String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
