package unnamed;

import org.json.JSONObject;

/** Same as AnalyticsLogger.send. */
public final class SocketEmitter {
    public static void emit(JSONObject payload, String requestName) { AnalyticsLogger.send(payload, requestName); }
}
