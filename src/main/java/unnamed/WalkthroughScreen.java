package unnamed;

/** One walkthrough page: an "image" or a "gif" at a URL. */
public class WalkthroughScreen {
    public String type;
    public String url;
}
