package in.cyritro.core.utils;

/** A problem joining a tournament, reported to the error log. */
public class TournamentJoinException extends Exception {
    public TournamentJoinException(String message) {
        super(message);
    }
}
