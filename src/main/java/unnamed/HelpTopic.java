package unnamed;

/** A help (FAQ) topic (Gson model): its title and its answer. */
public class HelpTopic {
    private String title;
    private String description;

    public String getTitle() { return title; }

    public String getDescription() { return description; }
}
