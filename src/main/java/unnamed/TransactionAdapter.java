/*
 * Feeds wallet transactions into a RecyclerView whose rows are RowView objects built in code, and
 * reports row views, taps on supported rows and paging through TransactionListener. The owner sets
 * the public items list and nextToken. Binding the last row asks for the next page at most once
 * per token, because requestedToken remembers the last token handed out, so rebinding that row
 * does not repeat the request.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The transaction history list. Each row shows a transaction's type, date, status and amount;
 * a row the helpdesk supports can be tapped (to raise a ticket about it). Reaching the last row
 * asks for the next page while nextToken is not -1.
 */
public class TransactionAdapter extends RecyclerView.Adapter<RowView.Holder> {
    /** Told about the rows. */
    public interface TransactionListener {
        void onTransactionClicked(Transaction transaction);

        void onItemViewed(Transaction transaction);

        void onLoadMore(long nextToken);

        void onScrollToPosition(int adapterPosition);
    }

    private final Activity activity;
    private final TransactionListener listener;
    private final TimeFormatter time;
    public ArrayList<Transaction> items;
    /** The token of the next page, -1 when there is none. */
    public long nextToken = -1L;
    /**
     * The token last passed to onLoadMore. Comparing against it stops a rebind of the last row,
     * for example after scrolling away and back, from requesting the same page again.
     */
    private long requestedToken = -1L;

    public TransactionAdapter(Activity activity, ArrayList<Transaction> items, TransactionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.time = new TimeFormatter(activity);
    }

    /**
     * Adds the rupee sign, groups thousands and keeps at most two decimals: 1234.5 gives
     * "₹1,234.5" and 100.0 gives "₹100". TransactionDialog uses it too.
     */
    static String formatAmount(double amount) {
        return "\u20B9" + new DecimalFormat("#,##0.##").format(amount);
    }

    @NonNull
    @Override
    public RowView.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowView.Holder(new RowView(activity));
    }

    @Override
    public void onBindViewHolder(@NonNull RowView.Holder holder, int position) {
        Transaction t = items.get(position);
        RowView row = holder.row;
        // With no type the row falls back to the id, e.g. "Transaction 42".
        row.title.setText(t.getTransactionType() != null ? t.getTransactionType() : "Transaction " + t.getTid());
        StringBuilder sub = new StringBuilder();
        if (t.getCreatedAt() != null) sub.append(time.format(t.getCreatedAt()));
        // A pending flag replaces whatever status text the server sent.
        String status = t.isPendingStatus() ? "Pending" : t.getStatus();
        // The dot separator goes in only after earlier text, so a row with no date starts with the
        // status.
        if (status != null) sub.append(sub.length() > 0 ? " \u00B7 " : "").append(status);
        if (t.isSupportAvailable()) sub.append(sub.length() > 0 ? " \u00B7 " : "").append("Tap for help");
        row.subtitle.setText(sub);
        row.end.setText(formatAmount(t.getAmount()));
        // Rows are recycled, so the else branch must clear any listener a previously bound
        // supported transaction left behind; without it a tap could open help for the wrong
        // transaction.
        if (t.isSupportAvailable()) {
            row.setOnClickListener(v -> listener.onTransactionClicked(t));
        } else {
            row.setOnClickListener(null);
            row.setClickable(false);
        }
        // Runs on every bind, so one transaction can be reported many times while scrolling.
        listener.onItemViewed(t);
        if (position == items.size() - 1 && nextToken != -1L && nextToken != requestedToken) {
            requestedToken = nextToken;
            // Posted so the listener's changes to items happen after the current bind. The lambda
            // reads nextToken when it runs, so a token changed in between is the one passed.
            row.post(() -> listener.onLoadMore(nextToken));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
