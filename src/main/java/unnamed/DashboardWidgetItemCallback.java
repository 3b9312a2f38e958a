package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/** Tells the dashboard grid which tiles are the same tile (same id) and which changed. */
public final class DashboardWidgetItemCallback extends DiffUtil.ItemCallback<DashboardWidget> {
    public static final DashboardWidgetItemCallback INSTANCE = new DashboardWidgetItemCallback();

    private DashboardWidgetItemCallback() {
    }

    @Override
    public boolean areItemsTheSame(@NonNull DashboardWidget oldItem, @NonNull DashboardWidget newItem) {
        return oldItem.getId() != null && oldItem.getId().equals(newItem.getId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull DashboardWidget oldItem, @NonNull DashboardWidget newItem) {
        return oldItem.equals(newItem);
    }
}
