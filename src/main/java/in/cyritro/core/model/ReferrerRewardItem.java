/*
 * Adapts one ReferralRewardConfig into a three-column, non-header list row for the referrer side.
 * The first column is the config amount, the second is the referrer reward's addedCoins and the
 * third is its unlockedCoins. Each value passes through the caller-supplied getRupeeString
 * function to become text.
 */
package in.cyritro.core.model;

import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

import unnamed.ListItem;

public final class ReferrerRewardItem implements ListItem {
    public final Function1<? super Integer, String> getRupeeString;
    public final ReferralRewardConfig referralRewardConfig;

    public ReferrerRewardItem(Function1<? super Integer, String> getRupeeString, ReferralRewardConfig referralRewardConfig) {
        this.getRupeeString = getRupeeString;
        this.referralRewardConfig = referralRewardConfig;
    }

    @Override
    public String getFirstColumnText() {
        return this.getRupeeString.invoke(Integer.valueOf(this.referralRewardConfig.getAmount()));
    }

    @Override
    public String getSecondColumnText() {
        Function1<? super Integer, String> function1 = this.getRupeeString;
        Coins referrerReward = this.referralRewardConfig.getReferrerReward();
        // roundToInt rounds the referrer's float to the nearest int, so 7.4 shows as 7. A missing
        // referrer reward sends null to getRupeeString instead of 0.
        return function1.invoke(referrerReward == null ? null : Integer.valueOf(MathKt.roundToInt(referrerReward.getAddedCoins())));
    }

    @Override
    public String getThirdColumnText() {
        Function1<? super Integer, String> function1 = this.getRupeeString;
        Coins referrerReward = this.referralRewardConfig.getReferrerReward();
        return function1.invoke(referrerReward == null ? null : Integer.valueOf(MathKt.roundToInt(referrerReward.getUnlockedCoins())));
    }

    @Override
    public boolean isHeader() {
        return false;
    }
}
