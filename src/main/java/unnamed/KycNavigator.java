package unnamed;

/** Where the KYC status sheet can send the user: close the screen, go home, or raise a helpdesk ticket. */
public interface KycNavigator {
    void finishCurrentActivity();

    void sendBackToHomeScreen();

    void openTicketRaiseActivity();
}
