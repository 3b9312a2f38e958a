package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The home screen's widget list (Gson model): {"success", "widgets": [DashboardWidget, ...]}. */
public class HomeWidgetResponse {
    private boolean success;
    private List<DashboardWidget> widgets = new ArrayList<>();

    public boolean isSuccess() { return success; }

    public List<DashboardWidget> getWidgets() { return widgets; }
}
