package unnamed;

/** A server-sent popup about the daily challenge: its title, message and button text. */
public class DailyChallengeData {
    private String title;
    private String message;
    private String ctaText;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCtaText() {
        return ctaText;
    }
}
