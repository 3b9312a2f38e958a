/*
 * Shows a non-cancelable AlertDialog summing up a deposit, then hands the outcome back when it is
 * dismissed, if the host is a DepositOptionsActivity. The success flag alone decides the result
 * code. status only picks a fallback title when the server sent no heading.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import in.cyritro.core.DepositOptionsActivity;

/**
 * The outcome of a deposit: success, failure or pending (status TXN_SUCESS, TXN_FAIL or
 * TXN_PENDING), with the amount, the server's heading and message. Closing it closes the deposit
 * screen with the result.
 */
public class TxnResultDialog {
    /**
     * status is compared with equals, so it must carry exactly this value to get the success
     * title.
     */
    public static final String TXN_SUCCESS = "TXN_SUCESS";
    public static final String TXN_FAIL = "TXN_FAIL";
    public static final String TXN_PENDING = "TXN_PENDING";

    private final Activity activity;
    private final boolean success;
    private final String amount;
    private final String message;
    private final String heading;
    private final String status;

    public TxnResultDialog(Activity activity, boolean success, String amount, String message, String heading, String status) {
        this.activity = activity;
        this.success = success;
        this.amount = amount;
        this.message = message;
        this.heading = heading;
        this.status = status;
    }

    /**
     * Any other status, null included, gets the pending title.
     */
    private String defaultHeading() {
        if (TXN_SUCCESS.equals(status)) return "Payment successful";
        if (TXN_FAIL.equals(status)) return "Payment failed";
        return "Payment pending";
    }

    public void show() {
        if (activity == null || activity.isFinishing()) return;
        StringBuilder text = new StringBuilder();
        // Empty parts are skipped, and the newline goes in only when both amount and message are
        // present.
        if (!TextUtils.isEmpty(amount)) text.append("Amount: ").append(amount);
        if (!TextUtils.isEmpty(message)) {
            if (text.length() > 0) text.append('\n');
            text.append(message);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(heading) ? defaultHeading() : heading)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        // Back presses and outside taps cannot close it, so the OK button is the only way out, and
        // that always reaches the dismiss listener.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            // The instanceof check lets other activities show the dialog without being finished.
            // The isFinishing check avoids finishing twice. Success returns RESULT_OK with true,
            // anything else RESULT_CANCELED with false.
            if (activity instanceof DepositOptionsActivity && !activity.isFinishing()) {
                ((DepositOptionsActivity) activity).finishWithResult(
                        success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, success);
            }
        });
        dialog.show();
    }
}
