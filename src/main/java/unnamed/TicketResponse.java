package unnamed;

/** The reply with one helpdesk ticket. */
public class TicketResponse extends BaseResponse {
    private HelpdeskTicket helpdeskTicket;

    public HelpdeskTicket getHelpdeskTicket() {
        return helpdeskTicket;
    }
}
