/*
 * Builds the bonus message from fragment arguments and names the referrer only when one is given.
 * The factory fills only the bonus and leaves showing to its caller. The four-argument constructor
 * fills both arguments, shows the dialog itself and keeps a callback that runs on dismissal.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Tells the user that a referral earned a bonus. Made by ReferralBonusDialogFactory and shown
 * by the caller, or made with the activity, the referrer and the bonus, which shows it at once
 * and runs onClosed when it closes.
 */
public class ReferralBonusDialog extends DialogFragment {
    /**
     * These argument keys are also written by ReferralBonusDialogFactory, so the two classes must
     * use the same values.
     */
    static final String ARG_BONUS = "bonus";
    static final String ARG_REFERRED_BY = "referredBy";

    /**
     * Held only by this instance, not in the arguments, so a dialog that the framework re-creates
     * runs no callback.
     */
    private Runnable onClosed;

    public ReferralBonusDialog() {
    }

    public ReferralBonusDialog(Activity activity, String referredBy, String bonus, Runnable onClosed) {
        Bundle args = new Bundle();
        args.putString(ARG_REFERRED_BY, referredBy);
        args.putString(ARG_BONUS, bonus);
        setArguments(args);
        this.onClosed = onClosed;
        // Shows the dialog only while the host can still commit a fragment: it is not finishing
        // and its state is not yet saved. Otherwise the dialog is made but never shown.
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            FragmentActivity host = (FragmentActivity) activity;
            if (!host.getSupportFragmentManager().isStateSaved()) {
                show(host.getSupportFragmentManager(), "ReferralBonusDialog");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String bonus = args.getString(ARG_BONUS);
        String referredBy = args.getString(ARG_REFERRED_BY);
        StringBuilder message = new StringBuilder();
        // With referrer "R" and bonus "50" the message reads "You joined with the referral of R.
        // Your referral bonus of 50 has been added to your wallet."
        if (!TextUtils.isEmpty(referredBy)) {
            message.append("You joined with the referral of ").append(referredBy).append(". ");
        }
        message.append(TextUtils.isEmpty(bonus) ? "Your referral bonus has been added to your wallet."
                : "Your referral bonus of " + bonus + " has been added to your wallet.");
        return new AlertDialog.Builder(requireContext())
                .setTitle("Referral bonus")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onClosed != null) onClosed.run();
    }
}
