package unnamed;

/** The reply to a tournament registration under another name: see RegisterResponse. */
public final class TournamentRegistration {
    private TournamentRegistration() {
    }

    public static class Result extends RegisterResponse.Data {
    }
}
