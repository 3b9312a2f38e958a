package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The nudges shown, per user id (kept by the caller as JSON in preferences). */
public class NudgeRecord {
    private final Map<String, List<String>> shown = new LinkedHashMap<>();

    /** Notes that this user was shown the nudge with this code (once per code). */
    public void addRecord(String uid, String code) {
        if (uid == null || code == null) return;
        List<String> codes = shown.get(uid);
        if (codes == null) {
            codes = new ArrayList<>();
            shown.put(uid, codes);
        }
        if (!codes.contains(code)) codes.add(code);
    }
}
