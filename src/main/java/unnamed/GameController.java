package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;

import org.json.JSONArray;

/**
 * The Ninja board's move cards (a RecyclerView adapter): one card per move of the move history.
 * Moves before the start index, and those listed as pending (already taken), are shown dimmed; the
 * selected move is shown selected.
 */
public class GameController extends RecyclerView.Adapter<GameController.CardHolder> {
    private static final float USED_ALPHA = 0.4f;

    private final Context context;
    private JSONArray moves;
    private int startIndex;
    private JSONArray pendingMoves;
    private int selectedIndex = -1;
    private boolean expanded = true;

    public GameController(Context context, JSONArray moves, int startIndex, JSONArray pendingMoves) {
        this.context = context;
        this.moves = moves != null ? moves : new JSONArray();
        this.startIndex = startIndex;
        this.pendingMoves = pendingMoves != null ? pendingMoves : new JSONArray();
    }

    public void setMoves(JSONArray moves) {
        this.moves = moves != null ? moves : new JSONArray();
        notifyDataSetChanged();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        notifyDataSetChanged();
    }

    public void setPendingMoves(JSONArray pendingMoves) {
        this.pendingMoves = pendingMoves != null ? pendingMoves : new JSONArray();
        notifyDataSetChanged();
    }

    public void setItems(JSONArray pendingMoves) {
        setPendingMoves(pendingMoves);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Full-size cards, or compact ones (false: the screen's 12-column grid, where a card is two
     * thirds of its full size). Takes effect as the cards are bound again (notifyDataSetChanged).
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** No move is selected any more. */
    public void release() {
        setSelectedIndex(-1);
    }

    private boolean isUsed(int index) {
        if (index < startIndex) return true;
        for (int i = 0; i < pendingMoves.length(); i++) {
            if (pendingMoves.optInt(i, Integer.MIN_VALUE) == index) return true;
        }
        return false;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.move_item, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.move.setText(moves.optString(position));
        ViewGroup.LayoutParams size = holder.move.getLayoutParams();
        size.width = expanded ? holder.fullWidth : holder.fullWidth * 2 / 3;
        size.height = expanded ? holder.fullHeight : holder.fullHeight * 2 / 3;
        holder.move.setLayoutParams(size);
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setAlpha(isUsed(position) && position != selectedIndex ? USED_ALPHA : 1f);
    }

    @Override
    public int getItemCount() {
        return moves.length();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView move;
        final int fullWidth;
        final int fullHeight;

        CardHolder(View itemView) {
            super(itemView);
            move = itemView.findViewById(R.id.tvMove);
            fullWidth = move.getLayoutParams().width;
            fullHeight = move.getLayoutParams().height;
        }
    }
}
