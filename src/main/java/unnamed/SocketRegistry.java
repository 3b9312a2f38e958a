package unnamed;

/** Whether the gameplay socket of a tournament is already connected (GameManager keeps it). */
public final class SocketRegistry {
    private SocketRegistry() {
    }

    public static boolean isConnected(Long tournamentId) {
        return GameManager.isSocketConnected(tournamentId);
    }
}
