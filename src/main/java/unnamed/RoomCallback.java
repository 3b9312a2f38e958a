package unnamed;

/** Lets background events (a deposit, a balance change) refresh the private-room screen's wallet. */
public interface RoomCallback {
    void refreshWalletBalance();
}
