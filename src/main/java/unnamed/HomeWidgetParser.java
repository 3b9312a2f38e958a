package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The home screen's widget list as recycler items: the widgets of a successful reply, in order, without empty entries. */
public final class HomeWidgetParser {
    private HomeWidgetParser() {
    }

    public static List<BaseRecyclerItem> parse(HomeWidgetResponse response) {
        List<BaseRecyclerItem> items = new ArrayList<>();
        if (response == null || !response.isSuccess() || response.getWidgets() == null) return items;
        for (DashboardWidget widget : response.getWidgets()) {
            if (widget != null) items.add(widget);
        }
        return items;
    }
}
