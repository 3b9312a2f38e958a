package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to leave the table. Leave calls the listener with LEAVE (the caller dismisses the
 * prompt and leaves); Stay only closes it. setOnConfirmListener is setPromptListener; the retry
 * prompt is RetryDialogFragment.
 */
public class PromptDialogFragment extends DialogFragment {
    /** The code the listener gets when the user chose to leave. */
    public static final int LEAVE = 1;

    /** Told of the user's choice. */
    public interface PromptListener {
        void onPrompt(int requestCode);
    }

    private PromptListener listener;

    public void setPromptListener(PromptListener listener) {
        this.listener = listener;
    }

    public void setOnConfirmListener(PromptListener listener) {
        setPromptListener(listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Leave table?")
                .setMessage("If you leave now, you lose this game.")
                .setPositiveButton("Leave", (d, which) -> {
                    if (listener != null) {
                        listener.onPrompt(LEAVE);
                    } else {
                        dismissAllowingStateLoss();
                    }
                })
                .setNegativeButton("Stay", (d, which) -> dismissAllowingStateLoss())
                .create();
    }
}
