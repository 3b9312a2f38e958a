/*
 * Collects the dialog's settings through setters, and showDialog turns them into a LoadingDialog
 * that it shows at once and returns. The setters may be called in any order before showDialog. The
 * text and buttons are fixed when showDialog runs, but onProceed is read only when the positive
 * button is clicked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bros.block.R;

import java.util.List;

/** The "complete your KYC" dialog: title, message, the documents accepted, and a proceed button. */
public class KycDialogBuilder {
    private final Context context;
    private String title;
    private String message;
    private List<String> documents;
    private boolean dismissible = true;
    private Runnable onProceed;

    public KycDialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitleText(String title) { this.title = title; }

    public void setMessageText(String message) { this.message = message; }

    public void setDocuments(List<String> documents) { this.documents = documents; }

    public void setDismissible(boolean dismissible) { this.dismissible = dismissible; }

    public void setOnProceedListener(Runnable onProceed) { this.onProceed = onProceed; }

    public LoadingDialog showDialog() {
        StringBuilder text = new StringBuilder(message != null ? message : "");
        if (documents != null) {
            for (String document : documents) {
                if (TextUtils.isEmpty(document)) continue;
                // A newline goes before a bullet only when some text is already there, so with no
                // message the list starts at the first bullet. For example, message "Upload one
                // of" with documents ["A", "", "B"] gives "Upload one of\n• A\n• B", because the
                // empty entry is skipped.
                if (text.length() > 0) text.append('\n');
                text.append("\u2022 ").append(document);
            }
        }
        LoadingDialog dialog = new LoadingDialog(context, null);
        dialog.setCancelable(dismissible);
        // When the dialog is not dismissible, no cancel label is passed and the dialog is also
        // made non-cancelable.
        dialog.setContent(title, text.toString(), context.getString(R.string.continue_btn),
                dismissible ? context.getString(R.string.cancel) : null);
        dialog.setListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                if (onProceed != null) onProceed.run();
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
