package in.cyritro.core.model;

/** Where the user stands with a daily challenge, as the server names it. */
public enum ChallengeState {
    NOT_STARTED,
    NOT_JOINED,
    JOINED,
    COMPLETED,
    CLAIMED,
    ENDED
}
