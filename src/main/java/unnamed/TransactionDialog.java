/*
 * Builds a plain-text summary of a Transaction and shows it in an AlertDialog with an OK button.
 * setTransaction must come before show, which does nothing without a transaction or once the
 * activity is finishing. describe is static, so the text can also be built without a dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/** Shows the details of one wallet transaction. */
public class TransactionDialog {
    private final Activity activity;
    private Transaction transaction;

    public TransactionDialog(Activity activity) {
        this.activity = activity;
    }

    public TransactionDialog setTransaction(Transaction transaction) {
        this.transaction = transaction;
        return this;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || transaction == null) return;
        new AlertDialog.Builder(activity)
                .setTitle("Transaction details")
                .setMessage(describe(transaction, new TimeFormatter(activity)))
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .show();
    }

    /** The lines of a transaction's details. */
    static String describe(Transaction t, TimeFormatter time) {
        // The id and amount always appear and the other lines only when present, so a bare
        // transaction with id 42 and amount 100 gives "Transaction ID: 42\nAmount: ₹100".
        StringBuilder text = new StringBuilder();
        text.append("Transaction ID: ").append(t.getTid());
        if (t.getTransactionType() != null) text.append("\nType: ").append(t.getTransactionType());
        text.append("\nAmount: ").append(TransactionAdapter.formatAmount(t.getAmount()));
        if (t.getStatus() != null) text.append("\nStatus: ").append(t.getStatus());
        if (t.isPendingStatus()) text.append("\nPending");
        if (t.getOrderId() != null) text.append("\nOrder ID: ").append(t.getOrderId());
        if (t.getCreatedAt() != null) text.append("\nDate: ").append(time.format(t.getCreatedAt()));
        return text.toString();
    }
}
