package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The referral cards that were one step from completion, keyed as they read once completed
 * ("current/target@entryFee"), kept as JSON in UserSession2 so that the bonus can be announced
 * when the card completes.
 */
public class ReferralBonusMap {
    private HashMap<String, BonusEntry> map = new HashMap<>();

    public Map<String, BonusEntry> getMap() {
        return map == null ? new HashMap<>() : map;
    }

    public void setMap(HashMap<String, BonusEntry> map) {
        this.map = map;
    }

    /** One such card: the bonus it pays, its target and its entry fee. */
    public static class BonusEntry {
        public final Object referralBonus;
        public final int target;
        public final int entryFee;

        public BonusEntry(Object referralBonus, int target, int entryFee) {
            this.referralBonus = referralBonus;
            this.target = target;
            this.entryFee = entryFee;
        }
    }
}
