package in.cyritro.core.utils;

/** A socket (lobby or game) problem, reported to the error log. */
public class SocketException extends Exception {
    public SocketException(String message) {
        super(message);
    }
}
