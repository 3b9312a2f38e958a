package in.cyritro.core.utils;

/** A problem joining a multi-table (MTT) tournament, reported to the error log. */
public class MttTournamentException extends Exception {
    public MttTournamentException(String message) {
        super(message);
    }
}
