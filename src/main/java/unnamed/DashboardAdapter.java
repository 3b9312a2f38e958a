/*
 * Shows any list of items as a grid of plain text tiles, each built in code as a padded, centred
 * white-on-indigo TextView. Incoming lists are copied before they go to ListAdapter, which diffs
 * them off the main thread with the given callback. Binding picks the tile text (a
 * DashboardWidget's title, otherwise String.valueOf of the item) and wires the tap to onClick.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The dashboard grid's adapter: one tile per item (a DashboardWidget shows its title), diffed
 * with the given callback; a tap calls onClick with the tile's view and item.
 */
public class DashboardAdapter<T> extends ListAdapter<T, DashboardAdapter.TileHolder> {
    private final Function2<View, T, Unit> onClick;

    public DashboardAdapter(List<T> items, DiffUtil.ItemCallback<T> diffCallback, Function2<View, T, Unit> onClick) {
        super(diffCallback);
        this.onClick = onClick;
        if (items != null) {
            // A copy is submitted, so later changes to the caller's list cannot alter what
            // ListAdapter is diffing.
            submitList(new ArrayList<>(items));
        }
    }

    /** Shows these items (diffed against the current ones). */
    public void setItems(List<T> items) {
        submitList(items != null ? new ArrayList<>(items) : null);
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 12dp in pixels, e.g. density 2.0 gives 24 px at the sides and 48 px top and bottom.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        TextView tile = new TextView(parent.getContext());
        tile.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(pad, pad * 2, pad, pad * 2);
        tile.setTextColor(Color.WHITE);
        tile.setBackgroundColor(Color.rgb(43, 47, 91));
        return new TileHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        T item = getItem(position);
        holder.tile.setText(item instanceof DashboardWidget ? ((DashboardWidget) item).getTitle() : String.valueOf(item));
        // The listener is set again on every bind because holders are recycled; it captures the
        // item bound at this position.
        holder.tile.setOnClickListener(v -> onClick.invoke(v, item));
    }

    public static final class TileHolder extends RecyclerView.ViewHolder {
        final TextView tile;

        TileHolder(TextView tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
