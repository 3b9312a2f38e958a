package unnamed;

import in.cyritro.core.model.ChallengeState;

/**
 * The user's daily challenge: its id, title and description, its state for the user, the rounds
 * to play (completed of total), the game category its rounds are played in, and its reward.
 */
public class DailyChallenge {
    private String _id;
    private String title;
    private String description;
    private ChallengeState status;
    private int totalRounds;
    private int completedRounds;
    private String categoryCode;
    private RewardInfo rewardInfo;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ChallengeState getStatus() {
        return status;
    }

    public int getTotalRounds() {
        return totalRounds;
    }

    public int getCompletedRounds() {
        return completedRounds;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }
}
