/*
 * Checked exception whose only content is a wrapped cause.
 */
package in.cyritro.core.utils;

public final class LoginFailedException extends Exception {
    public LoginFailedException(Throwable throwable) {
        super(throwable);
    }
}
