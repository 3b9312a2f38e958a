package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the promo banners (dashboard and wallet carousels) and the referral / challenge cards
 * (tournament lobby). hideTournamentBanners, when sent, tells the lobby whether to leave its
 * tournament banners out.
 */
public class BannerResponse {
    private boolean success;
    private List<Banner> banners;
    private List<Card> cards;
    private Boolean hideTournamentBanners;

    public boolean isSuccess() {
        return success;
    }

    /** The promo banners; empty when none were sent. */
    public List<Banner> getBanners() {
        if (banners == null) {
            banners = new ArrayList<>();
        }
        return banners;
    }

    /** The cards; empty when none were sent. */
    public List<Card> getCards() {
        if (cards == null) {
            cards = new ArrayList<>();
        }
        return cards;
    }

    public Boolean getHideTournamentBanners() {
        return hideTournamentBanners;
    }

    /** One promo banner: its image and what tapping it does. */
    public static class Banner {
        private String imageUrl;
        private CtaData genericCTA;

        public String getImageUrl() {
            return imageUrl;
        }

        public CtaData getGenericCTA() {
            return genericCTA;
        }
    }

    /**
     * One referral or challenge card: its type (21005 referral games played, 21006 ...), status
     * ("ACTIVE", "COMPLETED", "ALL_COMPLETED", "EXPIRED"), texts, progress (currentMetric of
     * target), entry fee of the games that count, the bonus it gives, and its call to action.
     */
    public static class Card {
        private int type;
        private String status;
        private String heading;
        private String subHeading;
        private String footerText;
        private String ctaText;
        private CtaData genericCTA;
        private int currentMetric;
        private int target;
        private int entryFee;
        private String referralBonus;

        public int getType() {
            return type;
        }

        public String getStatus() {
            return status != null ? status : "";
        }

        public String getHeading() {
            return heading;
        }

        public String getSubHeading() {
            return subHeading;
        }

        public String getFooterText() {
            return footerText;
        }

        public String getCtaText() {
            return ctaText;
        }

        public CtaData getGenericCTA() {
            return genericCTA;
        }

        public int getCurrentMetric() {
            return currentMetric;
        }

        public int getTarget() {
            return target;
        }

        public int getEntryFee() {
            return entryFee;
        }

        public String getReferralBonus() {
            return referralBonus;
        }
    }
}
