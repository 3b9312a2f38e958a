package unnamed;

/**
 * Reply to CREATE_NEW_HELPDESK_TICKET: the new ticket, or the error ("rateLimitter" too many
 * requests lately, "aliveQueriesLimitter" too many open tickets, "both", or a message).
 */
public class CreateTicketResponse {
    private boolean success;
    private String error;
    private HelpdeskTicket helpdeskTicket;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public HelpdeskTicket getHelpdeskTicket() {
        return helpdeskTicket;
    }
}
