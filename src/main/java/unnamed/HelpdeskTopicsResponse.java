/*
 * Reply of the helpdesk-topics request; helpdeskTopics starts as an empty list, so a reply that
 * leaves it unset gives no topics, not null.
 */
package unnamed;

import java.util.ArrayList;

/** Message 2746 / 2759 (helpdesk topics): {"success", "helpdeskTopics": [...]}. */
public class HelpdeskTopicsResponse {
    private boolean success;
    private ArrayList<HelpdeskTopic> helpdeskTopics = new ArrayList<>();

    public boolean isSuccess() { return success; }

    public ArrayList<HelpdeskTopic> getHelpdeskTopics() { return helpdeskTopics; }
}
