/*
 * Shows a list of names as plain text rows built in code and hands the tapped row's name to the
 * listener. The list passed in becomes the adapter's list, and a null list becomes an empty one,
 * giving zero rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The KYC documents to choose from, by name; tapping one tells the listener its name. */
public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.NameHolder> {
    public interface OnDocumentSelectedListener {
        void onDocumentSelected(String value);
    }

    private final List<String> names;
    private final Context context;
    private OnDocumentSelectedListener listener;

    public DocumentListAdapter(ArrayList<String> names, Context context) {
        this.names = names != null ? names : new ArrayList<>();
        this.context = context;
    }

    public void setOnDocumentSelectedListener(OnDocumentSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public NameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sixteen density-independent pixels of padding on every side; on a screen of density 3
        // this is 48 pixels.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        return new NameHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull NameHolder holder, int position) {
        String name = names.get(position);
        holder.name.setText(name);
        // The name is captured at bind time but the listener is read at tap time, so a listener
        // set after binding still receives taps; with none set, taps do nothing.
        holder.name.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDocumentSelected(name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static final class NameHolder extends RecyclerView.ViewHolder {
        final TextView name;

        NameHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder makes each row a TextView.
            this.name = (TextView) itemView;
        }
    }
}
