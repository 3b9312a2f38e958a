package unnamed;

/** A promo banner placed in the lobby's tournament list (from RemoteConfig.tournamentBanners). */
public class TournamentBanner {
    private boolean active;
    private int placementIndex;
    private String imageUrl;

    public boolean isActive() {
        return active;
    }

    /** The list position the banner goes to. */
    public int getPlacementIndex() {
        return placementIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
