package unnamed;

/** A link shown in a helpdesk answer (Gson model): its text and where it leads. */
public class HelpdeskLink {
    private String text;
    private String url;

    public String getText() { return text; }

    public String getUrl() { return url; }
}
