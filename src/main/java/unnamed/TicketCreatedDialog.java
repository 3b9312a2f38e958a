package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import in.cyritro.core.helpdesk.TicketsListActivity;

/**
 * Confirms that a helpdesk ticket was raised, with its number; closing it closes the screen and
 * brings the tickets list back (onNewIntent: open tickets, reloaded), or opens it.
 */
public class TicketCreatedDialog {
    private final Activity activity;
    private final String ticketNumber;

    public TicketCreatedDialog(Activity activity, String ticketNumber) {
        this.activity = activity;
        this.ticketNumber = ticketNumber;
    }

    public void display() {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Ticket raised")
                .setMessage("Your ticket #" + ticketNumber + " was raised. Our team will get back to you soon.")
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            activity.startActivity(new Intent(activity, TicketsListActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            activity.finish();
        });
        dialog.show();
    }
}
