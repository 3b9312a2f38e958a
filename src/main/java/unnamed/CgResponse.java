package unnamed;

/** Reply to REGISTER_CG_TOURNAMENT. */
public class CgResponse {
    /** The reply itself: whether the user is registered, the CG registration id, or the error. */
    public static class Result {
        public boolean success;
        public long cgrid;
        public String error;
    }
}
