/*
 * Shows a list of SettingItem as RowView rows. Each item's type doubles as the view type, so only
 * switch rows get an extra Switch when their holder is created. Binding fills the title, icon and
 * end text from the item. A row tap passes its adapter position to the listener set with
 * setOnItemClickListener. The adapter never changes the items itself.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The settings list: switch rows (type 0) show their state in a switch, link rows (type 1) an
 * arrow. A tap on a row (or its switch) tells the listener the row's position; the screen then
 * changes the setting and refreshes the list.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RowView.Holder> {
    /** Told which row was tapped. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * The list is kept as passed in, so the caller's changes appear here after it notifies the
     * adapter.
     */
    private final List<SettingItem> items;
    private OnItemClickListener listener;

    public SettingsAdapter(Context context, List<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RowView.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowView row = new RowView(context);
        if (viewType == SettingItem.TYPE_SWITCH) {
            Switch toggle = new Switch(context);
            // The switch takes no clicks or focus, so taps fall through to the row's listener, and
            // the switch only mirrors isChecked.
            toggle.setClickable(false);
            toggle.setFocusable(false);
            // The switch is added after the end text, which makes it the row's last child, where
            // onBindViewHolder looks for it.
            row.addView(toggle);
        }
        return new RowView.Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowView.Holder holder, int position) {
        SettingItem item = items.get(position);
        RowView row = holder.row;
        // A hidden row collapses with GONE but still counts in getItemCount and keeps its
        // position.
        row.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        row.title.setText(item.getText());
        row.subtitle.setVisibility(View.GONE);
        if (item.getResource() != 0) {
            row.icon.setImageDrawable(ContextCompat.getDrawable(context, item.getResource()));
            row.icon.setVisibility(View.VISIBLE);
        } else {
            row.icon.setVisibility(View.GONE);
        }
        if (item.getType() == SettingItem.TYPE_SWITCH) {
            // Language rows show "English" when checked and "Hindi" otherwise. Other switch rows
            // clear the text so a recycled row drops its old value.
            row.end.setText(item.isLanguage() ? (item.isChecked() ? "English" : "Hindi") : "");
            // This cast is safe only because view type equals item type, so every switch item is
            // bound to a holder that ends in the Switch.
            CompoundButton toggle = (CompoundButton) row.getChildAt(row.getChildCount() - 1);
            toggle.setChecked(item.isChecked());
        } else {
            row.end.setText("\u203A");
        }
        row.setOnClickListener(v -> {
            // The position is read at click time, so moves after binding are followed;
            // NO_POSITION, for a removed or pending row, is ignored.
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) listener.onItemClick(at);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
