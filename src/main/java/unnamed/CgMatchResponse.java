package unnamed;

/** Reply to a CG registration, as the turbo countdown reads it (the same reply as CgResponse). */
public class CgMatchResponse {
    public static class Data extends CgResponse.Result {
    }
}
