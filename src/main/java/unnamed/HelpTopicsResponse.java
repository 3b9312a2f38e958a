/*
 * Reply of the help-topics request; topics starts as an empty list, so a reply that leaves it
 * unset gives no topics rather than null.
 */
package unnamed;

import java.util.ArrayList;

/** Message 2735 (GET_HELP_TOPICS): {"success", "topics": [...], "error"}. */
public class HelpTopicsResponse {
    private boolean success;
    private ArrayList<HelpTopic> topics = new ArrayList<>();
    private String error;

    public boolean isSuccess() { return success; }

    public ArrayList<HelpTopic> getTopics() { return topics; }

    public String getError() { return error; }
}
