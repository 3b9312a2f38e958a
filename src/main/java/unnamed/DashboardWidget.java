package unnamed;

import java.util.Objects;

/** One tile of the dashboard grid: a game or a call to action, with its payload. */
public class DashboardWidget implements BaseRecyclerItem {
    private String id;
    private String title;
    private String category;
    private DashboardWidgetData payload;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    /** The tile's payload (a DashboardWidgetData), or null. */
    public Object getPayload() {
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DashboardWidget)) return false;
        DashboardWidget w = (DashboardWidget) o;
        return Objects.equals(id, w.id) && Objects.equals(title, w.title)
                && Objects.equals(category, w.category)
                && Objects.equals(payload != null ? payload.getCta() : null, w.payload != null ? w.payload.getCta() : null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, category);
    }
}
