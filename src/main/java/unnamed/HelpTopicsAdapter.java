/*
 * Rows are built in code: a padded vertical column with a bold title over its answer. At most one
 * answer is open; expanded holds its position, and a tap rebinds only the rows whose state
 * changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** The help (FAQ) topics: one row per topic, its title; a tap shows or hides its answer. */
public class HelpTopicsAdapter extends RecyclerView.Adapter<HelpTopicsAdapter.TopicHolder> {
    private final Context context;
    /** The topics shown; the screen replaces the list and notifies. */
    public ArrayList<HelpTopic> topics;
    /**
     * Position of the open topic, -1 for none; being a position, it stays on the same index when
     * topics is replaced.
     */
    private int expanded = -1;

    public HelpTopicsAdapter(Context context, ArrayList<HelpTopic> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 16dp in pixels, e.g. 48 at density 3.0; the answer gets half of it as top padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        TextView answer = new TextView(context);
        answer.setPadding(0, pad / 2, 0, 0);
        row.addView(title);
        row.addView(answer);
        return new TopicHolder(row, title, answer);
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        HelpTopic topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        holder.answer.setText(topic.getDescription());
        holder.answer.setVisibility(position == expanded ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, not captured at bind, since the row may have moved since it was
            // bound.
            int at = holder.getAdapterPosition();
            int before = expanded;
            // Tapping the open topic closes it and any other opens it: with 2 open and 5 tapped,
            // expanded becomes 5 and rows 2 and 5 are rebound.
            expanded = at == expanded ? -1 : at;
            if (before != -1) notifyItemChanged(before);
            if (expanded != -1) notifyItemChanged(expanded);
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return topics != null ? topics.size() : 0;
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView answer;

        TopicHolder(View itemView, TextView title, TextView answer) {
            super(itemView);
            this.title = title;
            this.answer = answer;
        }
    }
}
