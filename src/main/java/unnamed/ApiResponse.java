package unnamed;

/**
 * A server reply with a success flag, a message for success, an error for failure and, on some
 * failures, a nudge to show (e.g. the withdraw request's reply).
 */
public class ApiResponse {
    private boolean success;
    private String message;
    private String error;
    private NudgeResponse nudge;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public NudgeResponse getNudge() {
        return nudge;
    }
}
