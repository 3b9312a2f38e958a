package unnamed;

/** The reward of a daily challenge: the bonus amount (null when none) and its animation text. */
public class RewardInfo {
    private Integer bonusAmount;
    private String bonusAnimationText;

    public Integer getBonusAmount() {
        return bonusAmount;
    }

    public String getBonusAnimationText() {
        return bonusAnimationText;
    }
}
