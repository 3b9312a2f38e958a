package unnamed;

import java.util.List;
import java.util.Map;

/** A helpdesk topic (Gson model): its id, its text by language code, and its subtopics. */
public class HelpdeskTopic {
    private String id;
    private Map<String, String> text;
    private List<HelpdeskSubtopic> subtopics;

    public String getId() { return id; }

    public Map<String, String> getText() { return text; }

    public List<HelpdeskSubtopic> getSubtopics() { return subtopics; }
}
