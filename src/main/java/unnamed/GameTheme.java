package unnamed;

/** A game's onboarding colours (Gson model): colour strings for Color.parseColor, e.g. "#1E2A78". */
public class GameTheme {
    private String primary;
    private String accent;
    private String text;

    public String getPrimary() { return primary; }

    public String getAccent() { return accent; }

    public String getText() { return text; }
}
