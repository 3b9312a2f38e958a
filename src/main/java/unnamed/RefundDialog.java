/*
 * Shows a one-button alert that an entry fee was refunded, using the text set beforehand or a
 * built-in default.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

/** Tells the user that the entry fee was refunded (no table was found for them). */
public class RefundDialog {
    private final Activity activity;
    private String message;

    public RefundDialog(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void showDialog() {
        // A missing or finishing activity gets no dialog at all, and the call simply returns.
        if (activity == null || activity.isFinishing()) return;
        // The message is read here, so setMessage must come before showDialog; a null or empty
        // message uses the default text, and OK only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle("Entry fee refunded")
                .setMessage(TextUtils.isEmpty(message) ? "No table was found, so your entry fee was refunded." : message)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .show();
    }
}
