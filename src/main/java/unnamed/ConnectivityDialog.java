package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The private-table invite dialog of the game screens (opened from their help / share button):
 * it shows the table's share code; "Share" sends the code through the system share sheet, "Close"
 * closes it. The listener is told which button was tapped.
 */
public class ConnectivityDialog extends AlertDialogBuilder {
    private final String shareCode;

    public ConnectivityDialog(Activity activity, String shareCode, DialogListener listener) {
        super(activity, STYLE_CONFIRM);
        this.shareCode = shareCode;
        setTitle("Invite friends");
        setMessage("Share this code with your friends so they can join your table:\n\n" + shareCode);
        setPositiveButton("Share", dialog -> {
            dialog.dismiss();
            share(activity);
            if (listener != null) {
                listener.onPositiveClick();
            }
        });
        setNegativeButton("Close", dialog -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onNegativeClick();
            }
        });
    }

    private void share(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Join my table with the code " + shareCode);
        try {
            activity.startActivity(Intent.createChooser(send, "Share code"));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
