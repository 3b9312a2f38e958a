package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import in.cyritro.core.utils.NudgePlace;

/**
 * Keeps which nudges were shown at each place of the app in this session, and adds that to the
 * requests sent from the place ("nudgeInfo": {"place", "shownNudges": [codes]}), so the server can
 * choose the next nudge knowing what the user has seen.
 */
public final class NudgeTracker {
    private static final Map<NudgePlace, List<String>> shown = new EnumMap<>(NudgePlace.class);

    private NudgeTracker() {
    }

    /** Adds the place's nudge info to a request about to be sent from it. */
    public static void track(NudgePlace place, JSONObject request) throws JSONException {
        if (place == null || request == null) return;
        JSONArray codes = new JSONArray();
        synchronized (shown) {
            List<String> list = shown.get(place);
            if (list != null) for (String code : list) codes.put(code);
        }
        request.put("nudgeInfo", new JSONObject().put("place", place.name()).put("shownNudges", codes));
    }

    public static void trackEvent(NudgePlace place, JSONObject request) throws JSONException {
        track(place, request);
    }

    /** The nudge was shown at this place. */
    public static void trackNudge(NudgePlace place, Nudge nudge) {
        if (place == null || nudge == null || nudge.code == null) return;
        synchronized (shown) {
            List<String> list = shown.get(place);
            if (list == null) {
                list = new ArrayList<>();
                shown.put(place, list);
            }
            if (!list.contains(nudge.code)) list.add(nudge.code);
        }
    }

    public static void trackShown(NudgePlace place, Nudge nudge) {
        trackNudge(place, nudge);
    }
}
