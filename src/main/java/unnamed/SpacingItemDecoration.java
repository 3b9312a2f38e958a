/*
 * Adds a fixed gap before every list item except the first, placed on the side that faces the
 * previous item.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Puts a fixed space between the items of a list (not before the first one). */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacingPx) {
        this.spacing = spacingPx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1) both return with no offset.
        if (parent.getChildAdapterPosition(view) <= 0) return;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Only a LinearLayoutManager or a subclass set to vertical counts as vertical; any other
        // manager gets horizontal spacing.
        boolean vertical = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        if (vertical) {
            outRect.top = spacing;
        } else if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
