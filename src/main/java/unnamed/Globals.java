package unnamed;

import com.google.gson.Gson;

/** Same as ChallengeManager.gson. */
public final class Globals {
    public static final Gson gson = ChallengeManager.gson;

    private Globals() {
    }
}
