package unnamed;

import org.json.JSONObject;

/**
 * The logged-in user's details as the server last sent them, an empty object until they arrive
 * (an empty one means the lobby socket has to log in again).
 */
public class SessionData {
    private JSONObject user = new JSONObject();

    public JSONObject getUser() {
        return user;
    }

    public void setUser(JSONObject user) {
        this.user = user == null ? new JSONObject() : user;
    }
}
