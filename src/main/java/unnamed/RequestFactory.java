package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The app's HTTP requests to the game server (base URL SocketConfig.getApiUrl()). A request is a
 * POST of a JSON body to a path, with the login token in the "Authorization" header; the reply is
 * {"success": true, "data": {...}} or {"success": false, "error": "..."}. Each request is an Rx
 * Single of the reply's data, run on the io scheduler when subscribed: it fails with an
 * IOException when the server cannot be reached and with a RequestException when the server says
 * no.
 */
public final class RequestFactory {
    public static final String TOURNAMENTS = "/tournaments";
    public static final String MTT_TOURNAMENTS = "/mtt-tournaments";
    private static final int TIMEOUT_MS = 15000;

    private RequestFactory() {
    }

    /** The server answered a request with success false. */
    public static class RequestException extends RuntimeException {
        public RequestException(String message) {
            super(message);
        }
    }

    /** The lobby's classic and CG tournaments matching the filter (time window, limit, filter codes, game). */
    public static Single<JSONObject> fetchTournaments(JSONObject filter) {
        return post(TOURNAMENTS, filter);
    }

    /**
     * The lobby's multi-table tournaments matching the same filter. The app config is the one
     * the lobby holds; the request itself needs nothing from it.
     */
    public static Single<JSONObject> fetchMttTournaments(JSONObject filter, RemoteConfig appConfig) {
        return post(MTT_TOURNAMENTS, filter);
    }

    /** A POST of the body to the path; emits the reply's data. */
    public static Single<JSONObject> post(String path, JSONObject body) {
        return Single.fromCallable(() -> execute(path, body)).subscribeOn(Schedulers.io());
    }

    static JSONObject execute(String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SocketConfig.getInstance().getApiUrl() + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", UserSession2.getToken());
            byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            JSONObject reply;
            try {
                reply = new JSONObject(text);
            } catch (JSONException e) {
                throw new RequestException("bad reply (HTTP " + status + ") to " + path);
            }
            if (!reply.optBoolean("success", false)) {
                throw new RequestException(reply.optString("error", "request failed: " + path));
            }
            JSONObject data = reply.optJSONObject("data");
            return data != null ? data : new JSONObject();
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
