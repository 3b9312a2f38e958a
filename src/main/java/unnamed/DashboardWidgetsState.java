/*
 * A closed set of three states, since only the nested classes can reach the private constructor.
 * Callers read getItems on any state and cast to Error for its message.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/** State of the dashboard's widget load: Loading, Success (with the tiles) or Error. */
public abstract class DashboardWidgetsState {
    private DashboardWidgetsState() {
    }

    /** The loaded tiles; empty unless Success. */
    public List<DashboardWidget> getItems() {
        return Collections.emptyList();
    }

    public static final class Loading extends DashboardWidgetsState {
    }

    public static final class Success extends DashboardWidgetsState {
        private final List<DashboardWidget> items;

        public Success(List<DashboardWidget> items) {
            // Stored as passed, so getItems returns this exact list, or null if null was given.
            this.items = items;
        }

        @Override
        public List<DashboardWidget> getItems() {
            return items;
        }
    }

    public static final class Error extends DashboardWidgetsState {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
