package unnamed;

import android.os.Bundle;

/** Makes the referral bonus dialog for a completed referral card's bonus. */
public final class ReferralBonusDialogFactory {
    private ReferralBonusDialogFactory() {
    }

    public static ReferralBonusDialog create(Object referralBonus) {
        ReferralBonusDialog dialog = new ReferralBonusDialog();
        Bundle args = new Bundle();
        args.putString(ReferralBonusDialog.ARG_BONUS, referralBonus == null ? null : String.valueOf(referralBonus));
        dialog.setArguments(args);
        return dialog;
    }
}
