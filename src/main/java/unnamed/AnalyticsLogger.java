package unnamed;

import android.util.Log;

import org.json.JSONObject;

/**
 * The app's request sender (misnamed): sends {"en": requestName, "data": payload} on the lobby socket
 * (wire form: see GameSocket). The reply comes later as a Message on GameSocket.handler.
 */
public final class AnalyticsLogger {
    /** The socket requests go out on: the lobby socket, set by whoever makes it (GameManager). */
    public static volatile GameSocket socket;

    private AnalyticsLogger() {
    }

    public static void send(JSONObject payload, String requestName) {
        GameSocket s = socket;
        if (s == null) {
            Log.w("AnalyticsLogger", "no lobby socket, dropped " + requestName);
            return;
        }
        s.send(payload, requestName);
    }

    public static void log(JSONObject payload, String requestName) { send(payload, requestName); }

    public static void logEvent(JSONObject payload, String requestName) { send(payload, requestName); }

    public static void emit(JSONObject payload, String requestName) { send(payload, requestName); }

    public static void sendEvent(JSONObject payload, String requestName) { send(payload, requestName); }

    public static void sendRequest(JSONObject payload, String requestName) { send(payload, requestName); }

    public static void track(JSONObject payload, String requestName) { send(payload, requestName); }
}
