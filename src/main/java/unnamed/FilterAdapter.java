/*
 * Binds a list of QuickFilter objects to text chips built in code, colouring each by its selected
 * flag. A tap flips that flag on the filter object itself before the listener is called, so the
 * listener sees the new state. labelOf is shared with FilterSheet so both show the same text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-filter chips of the tournament lobby: one chip per filter, highlighted while the
 * filter is selected; a tap turns the chip on or off and tells the listener (the lobby applies it).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ChipHolder> {
    public interface Listener {
        void onFilterClicked(QuickFilter filter);
    }

    private final Context context;
    private final List<QuickFilter> filters;
    private final Listener listener;

    public FilterAdapter(Context context, ArrayList<QuickFilter> filters, Listener listener) {
        this.context = context;
        this.filters = filters != null ? filters : new ArrayList<>();
        this.listener = listener;
    }

    /** The text of a filter: its name or title as sent by the server, else its code. */
    static String labelOf(QuickFilter filter) {
        // The filter is turned into a Gson tree so label keys can be read whatever the model's
        // fields are. Keys are tried in the listed order and the first primitive value wins, e.g.
        // an object with title "Big" and code "B" gives "Big". With none of them, the code is
        // used.
        JsonElement tree = ChallengeManager.gson.toJsonTree(filter);
        if (tree.isJsonObject()) {
            JsonObject o = tree.getAsJsonObject();
            for (String key : new String[]{"name", "title", "label", "displayName"}) {
                if (o.has(key) && o.get(key).isJsonPrimitive()) {
                    return o.get(key).getAsString();
                }
            }
        }
        return filter.code;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Four density-independent pixels on each side separate neighbouring chips; padding is
        // twelve across and six up and down.
        params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
        chip.setLayoutParams(params);
        chip.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        return new ChipHolder(chip);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        QuickFilter filter = filters.get(position);
        holder.chip.setText(labelOf(filter));
        boolean selected = filter.isSelected();
        holder.chip.setSelected(selected);
        holder.chip.setTextColor(selected ? Color.BLACK : Color.WHITE);
        // Selected chips get a pale yellow background with black text, others a dark blue one with
        // white text.
        holder.chip.setBackgroundColor(selected ? Color.rgb(255, 243, 157) : Color.rgb(43, 47, 91));
        holder.chip.setOnClickListener(v -> {
            // Without a listener a tap changes nothing, not even the selected flag.
            if (listener != null) {
                filter.setSelected(!filter.isSelected());
                listener.onFilterClicked(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static final class ChipHolder extends RecyclerView.ViewHolder {
        final TextView chip;

        ChipHolder(TextView chip) {
            super(chip);
            this.chip = chip;
        }
    }
}
