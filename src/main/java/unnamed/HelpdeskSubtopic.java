package unnamed;

import java.util.Map;

/**
 * A helpdesk subtopic (Gson model): its id, its text and info text by language code, and whether
 * the ticket asks which tournament it is about.
 */
public class HelpdeskSubtopic {
    private String id;
    private Map<String, String> subText;
    private Map<String, String> infoText;
    private boolean showTournamentList;

    public String getId() { return id; }

    public Map<String, String> getSubText() { return subText; }

    public Map<String, String> getInfoText() { return infoText; }

    public boolean isShowTournamentList() { return showTournamentList; }
}
