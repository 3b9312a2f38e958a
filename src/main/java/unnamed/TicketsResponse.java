package unnamed;

import java.util.ArrayList;

/** A page of the user's helpdesk tickets; nextToken -1 means there is no further page. */
public class TicketsResponse extends BaseResponse {
    private long nextToken = -1L;
    private int limit;
    private ArrayList<HelpdeskTicket> helpdeskTickets = new ArrayList<>();

    public long getNextToken() {
        return nextToken;
    }

    public int getLimit() {
        return limit;
    }

    public ArrayList<HelpdeskTicket> getHelpdeskTickets() {
        return helpdeskTickets;
    }
}
