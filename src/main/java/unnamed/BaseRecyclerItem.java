package unnamed;

/** An item of the home screen's widget list (e.g. a DashboardWidget tile). */
public interface BaseRecyclerItem {
}
