/*
 * Keeps its own list of tickets. The constructor copies the given list's elements into it, so
 * later changes to the caller's list do not show here. addTickets appends a page and announces
 * only the inserted range. Each bind builds a row from one ticket, and a tap sends that ticket's
 * number to TicketDetailsActivity as the "ticketId" extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import in.cyritro.core.helpdesk.TicketDetailsActivity;

/**
 * The user's helpdesk tickets: number, subject, when raised and whether open. Tapping one opens
 * its details. Pages are added with addTickets.
 */
public class TicketsAdapter extends RecyclerView.Adapter<RowView.Holder> {
    private final Activity activity;
    /**
     * This list is never replaced, only appended to, so positions already shown keep their meaning
     * after a new page arrives.
     */
    private final ArrayList<HelpdeskTicket> tickets = new ArrayList<>();
    private final TimeFormatter time;

    public TicketsAdapter(Activity activity, ArrayList<HelpdeskTicket> tickets) {
        this.activity = activity;
        this.time = new TimeFormatter(activity);
        if (tickets != null) this.tickets.addAll(tickets);
    }

    public void addTickets(ArrayList<HelpdeskTicket> page) {
        if (page == null || page.isEmpty()) return;
        // The size before the append is the first new position. For example, 20 rows plus a page
        // of 10 announces positions 20 to 29.
        int start = tickets.size();
        tickets.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    @NonNull
    @Override
    public RowView.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowView.Holder(new RowView(activity));
    }

    @Override
    public void onBindViewHolder(@NonNull RowView.Holder holder, int position) {
        HelpdeskTicket ticket = tickets.get(position);
        RowView row = holder.row;
        // The same text serves the title and the "ticketId" extra, so the extra is a String.
        String number = String.valueOf(ticket.getTicketNumber());
        row.title.setText("#" + number + "  " + (ticket.getSubject() == null ? "" : ticket.getSubject()));
        row.subtitle.setText(ticket.getCreatedAt() == null ? "" : "Raised " + time.format(ticket.getCreatedAt()));
        // Only an exact, case-sensitive "open" shows OPEN. Any other status, null included, shows
        // CLOSED.
        row.end.setText("open".equals(ticket.getStatus()) ? "OPEN" : "CLOSED");
        // The listener is set again on every bind because holders are reused for other tickets.
        row.setOnClickListener(v -> {
            SoundPlayer.playClick();
            Intent intent = new Intent(activity, TicketDetailsActivity.class);
            intent.putExtra("ticketId", number);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }
}
