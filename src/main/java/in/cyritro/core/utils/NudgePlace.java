package in.cyritro.core.utils;

/** The places in the app where the server may show a nudge (sent as "screenName"). */
public enum NudgePlace {
    WITHDRAW_SCREEN,
    WITHDRAW_COINS,
    JUSPAY_DEPOSIT,
    VERIFY_TOURNAMENT,
    TOURNAMENT_LOBBY
}
