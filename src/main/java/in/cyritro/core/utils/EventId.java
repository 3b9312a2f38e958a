package in.cyritro.core.utils;

/** The ids of the in-app events screens observe. */
public enum EventId {
    /** A game to rejoin: its data is the game screen's extras (a Bundle). */
    PLAYING_SCREEN_BUNDLE
}
