package in.glg.rummy.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import in.glg.rummy.R;

/**
 * A dialog announcing the winner of a table; its text comes from the argument "message". The
 * table screen removes it when the table moves on.
 */
public class WinnerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args == null ? null : args.getString("message");
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.room_winner_title)
                .setMessage(message == null ? "" : message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
