package unnamed;

/** Message 2808 (helpdesk details by transaction id): {"helpDeskTransaction": {...}}. */
public class HelpdeskTransactionResponse {
    private HelpDeskTransaction helpDeskTransaction;

    public HelpDeskTransaction getHelpDeskTransaction() { return helpDeskTransaction; }
}
