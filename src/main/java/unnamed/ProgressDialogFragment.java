/*
 * Builds an indeterminate spinner dialog that the user cannot dismiss, so whoever shows it must
 * also dismiss it when the work ends.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** A blocking progress spinner, shown as a dialog that cannot be cancelled. */
public class ProgressDialogFragment extends DialogFragment {
    public ProgressDialogFragment() {
        // Set in the constructor so that back presses and outside taps never close the spinner.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressBar spinner = new ProgressBar(requireContext());
        spinner.setIndeterminate(true);
        // Converts 24 dp to pixels: at density 2.0 the padding is 48 px.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        spinner.setPadding(pad, pad, pad, pad);
        return new AlertDialog.Builder(requireContext()).setView(spinner).create();
    }
}
