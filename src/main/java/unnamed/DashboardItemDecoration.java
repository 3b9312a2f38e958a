/*
 * Sets each tile's spacing from DashboardSpacing, turning dp into pixels with the screen density.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Spaces the dashboard tiles: half the item spacing on each side, plus the edge spacing at the top. */
public class DashboardItemDecoration extends RecyclerView.ItemDecoration {
    private final DashboardSpacing spacing;

    public DashboardItemDecoration(DashboardSpacing spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        // 6dp at density 2.0 gives 6 px per side, so adjacent tiles sit 12 px apart.
        int half = Math.round(spacing.itemSpacingDp * density / 2f);
        int edge = Math.round(spacing.edgeSpacingDp * density);
        outRect.set(half, half, half, half);
        // Only adapter position 0 gets the larger top edge (24 px at density 2.0); other tiles
        // keep the half spacing.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = edge;
        }
    }
}
