package unnamed;

import android.content.Context;
import android.util.TypedValue;

/** The spacing of the lobby's banner cards: 8 dp between cards. */
public class TournamentItemDecoration extends SpacingItemDecoration {
    public TournamentItemDecoration(Context context) {
        super((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
    }
}
