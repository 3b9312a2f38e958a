package unnamed;

/** What can reach the live tournament lobby (through LobbyRegistry): the wallet changed, the how-to-play video closed. */
public interface LobbyCallback {
    void onWalletUpdated();

    void onVideoClosed(boolean completed, boolean fromUser);
}
