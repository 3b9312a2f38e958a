/*
 * Builds a success-styled dialog whose message names the bonus when one is known.
 */
package unnamed;

import android.content.Context;

/** Offers the reward of a completed daily challenge; Claim closes it and runs onClaim. */
public class ClaimRewardDialog extends AlertDialogBuilder {
    public ClaimRewardDialog(Context context, RewardInfo rewardInfo, Runnable onClaim) {
        super(context, STYLE_SUCCESS);
        setTitle("Daily challenge completed");
        Integer bonus = rewardInfo != null ? rewardInfo.getBonusAmount() : null;
        // A bonus of 50 reads "Claim your bonus of ₹50."; missing reward info or no amount gives
        // the generic text.
        setMessage(bonus != null ? "Claim your bonus of ₹" + bonus + "." : "Claim your reward.");
        setPositiveButton("Claim", dialog -> {
            dialog.dismiss();
            if (onClaim != null) {
                onClaim.run();
            }
        });
        // Later only closes the dialog; onClaim does not run.
        setNegativeButton("Later", AlertDialogBuilder::dismiss);
    }
}
