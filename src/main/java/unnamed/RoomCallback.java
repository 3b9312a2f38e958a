package unnamed;

/**
 * The private-room screen as the room helpers reach it: background events (a deposit, a balance
 * change) refresh its wallet, and a room whose entry is confirmed (GameRoomStarter) has it connect
 * to the game server, as a join or a create.
 */
public interface RoomCallback {
    void refreshWalletBalance();

    void connectToGameServer(boolean isJoinRoom);
}
