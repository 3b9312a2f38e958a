package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import in.cyritro.core.utils.NudgePlace;

/** Same as NudgeTracker. */
public final class NudgeManager {
    private NudgeManager() {
    }

    public static void addNudgeInfo(NudgePlace place, JSONObject request) throws JSONException {
        NudgeTracker.track(place, request);
    }

    public static void trackNudge(NudgePlace place, Nudge nudge) {
        NudgeTracker.trackNudge(place, nudge);
    }
}
