package unnamed;

/**
 * The WhatsApp share contest of the day: the text and link to share and the image, whether the
 * screenshot upload is open (else sharing is), the prize and timing texts, the rules, an
 * explainer video, the reasons shown while share or upload is closed, upload hints and size limit
 * (MB), and the user's share streak.
 */
public class ContestData {
    public String text;
    public String deeplinkUrl;
    public String imageUrl;
    public String day;
    public boolean isUploadActive;
    public String maxWinningAmount;
    public String minHourToUpload;
    public String rules;
    public boolean showWhatsappReferralYoutubeVideo;
    public String watchVideo;
    public String shareInactiveReasonText;
    public String uploadInactiveReasonText;
    public String uploadBannerHint;
    public String uploadTextHint;
    public int uploadImageSizeLimit;
    public StreakInfo streakInfo;

    /** The user's shares so far, out of the shares the streak needs. */
    public static class StreakInfo {
        public int processedSharesCount;
        public int maxShareCount;
        public boolean streakComplete;
        public boolean challengeComplete;
        public boolean isStreakPossible;

        public int getMaxShareCount() {
            return maxShareCount;
        }
    }
}
