/*
 * Adapts one ReferralRewardConfig into a three-column, non-header list row for the referee side.
 * The first column is the config amount, the second is the referee reward's addedCoins and the
 * third is its unlockedCoins. Each value passes through the caller-supplied getRupeeString
 * function to become text.
 */
package in.cyritro.core.model;

import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;

import unnamed.ListItem;

public final class RefereeRewardItem implements ListItem {
    public final Function1<? super Integer, String> getRupeeString;
    public final ReferralRewardConfig referralRewardConfig;

    public RefereeRewardItem(Function1<? super Integer, String> getRupeeString, ReferralRewardConfig referralRewardConfig) {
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
        Coins refereeReward = this.referralRewardConfig.getRefereeReward();
        // The float is rounded to the nearest int, so 49.6 becomes 50 and 12.5 becomes 13. When
        // the config has no referee reward, the formatter receives null rather than a number, so
        // it must accept null.
        return function1.invoke(refereeReward == null ? null : Integer.valueOf(MathKt.roundToInt(refereeReward.getAddedCoins())));
    }


    @Override
    public String getThirdColumnText() {
        Function1<? super Integer, String> function1 = this.getRupeeString;
        Coins refereeReward = this.referralRewardConfig.getRefereeReward();
        return function1.invoke(refereeReward == null ? null : Integer.valueOf(MathKt.roundToInt(refereeReward.getUnlockedCoins())));
    }

    @Override
    public boolean isHeader() {
        return false;
    }
}
