package unnamed;

/**
 * A server-driven image popup: its type, title, image, button and the action of the button (a
 * CTA the app handles), as the popup payload names them.
 */
public class PopupData {
    private String type;
    private String title;
    private String message;
    private String imageUrl;
    private String ctaText;
    private CtaData genericCTA;
    private boolean cancelable = true;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCtaText() {
        return ctaText;
    }

    public CtaData getGenericCTA() {
        return genericCTA;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
