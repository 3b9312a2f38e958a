package unnamed;

import org.json.JSONObject;

/**
 * The login held by a GameSocket: the data of its LOGIN reply ({"_id", "token", "un", "ult", "isNew"}).
 * INSTANCE holds the process-wide dashboard state.
 */
public class UserSession {
    /** Whether the dashboard is closed (set by the dashboard as it opens and closes). */
    public static final DashboardState INSTANCE = new DashboardState();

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

    /** The dashboard's open or closed state. */
    public static final class DashboardState {
        private volatile boolean dashboardClosed = true;

        private DashboardState() {
        }

        public boolean isDashboardClosed() {
            return dashboardClosed;
        }

        public void setDashboardClosed(boolean closed) {
            dashboardClosed = closed;
        }
    }
}
