package unnamed;

import org.json.JSONObject;

/** The login held by a GameSocket: the data of its LOGIN reply ({"_id", "token", "un", "ult", "isNew"}). */
public class UserSession {
    private final JSONObject user;

    public UserSession(JSONObject user) {
        this.user = user;
    }

    public String getToken() {
        return user.optString("token", null);
    }

    public JSONObject getUser() {
        return user;
    }
}
