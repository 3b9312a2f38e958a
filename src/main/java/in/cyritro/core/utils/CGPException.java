package in.cyritro.core.utils;

/** A problem joining or playing a CG (challenge) tournament, reported to the error log. */
public class CGPException extends Exception {
    public CGPException(String message) {
        super(message);
    }
}
