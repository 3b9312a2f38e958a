package unnamed;

/** What the new-ticket pages tell the new-ticket screen. */
public interface NewTicketListener {
    void goBack();

    void onTournamentListSkipped();

    void onTransactionSelected(HelpDeskTransaction transaction);
}
