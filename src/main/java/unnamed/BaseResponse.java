package unnamed;

/** A server reply that only says whether the request succeeded and, if not, why. */
public class BaseResponse {
    private boolean success;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
