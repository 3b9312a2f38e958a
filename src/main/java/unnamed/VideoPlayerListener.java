package unnamed;

/**
 * The host of the how-to-play video fragment: told of player state changes and of the video
 * closing. Both have empty defaults, so a host overrides only what it needs.
 */
public interface VideoPlayerListener {
    /** The player's look changed: light or dark, system bars shown or hidden. */
    default void onPlayerStateChanged(boolean isLightMode, boolean areSystemBarsVisible) {
    }

    /** The video closed: played to the end (completed) or not; fromUser when the user closed it. */
    default void onVideoClosed(boolean completed, boolean fromUser) {
    }
}
