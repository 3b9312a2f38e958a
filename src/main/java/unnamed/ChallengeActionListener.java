package unnamed;

/** What the daily-challenge screens ask of their host: join, claim, play now, wait while loading. */
public interface ChallengeActionListener {
    void onJoinChallenge(String id);

    void onClaimReward(String id);

    /** Opens the lobby for the challenge's game category (null: unfiltered). */
    void onPlayNow(String categoryCode);

    void onChallengeLoading();
}
