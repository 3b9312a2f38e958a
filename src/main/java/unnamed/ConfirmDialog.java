package unnamed;

import android.content.Context;

/** The app's alert dialog (AlertDialogBuilder) whose button callbacks get it as a ConfirmDialog. */
public class ConfirmDialog extends AlertDialogBuilder {
    public interface ClickListener {
        void onClick(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context, int style) {
        super(context, style);
    }

    public void setPositiveButton(String text, ClickListener listener) {
        setPositiveButton(text, (OnButtonClickListener) d -> listener.onClick(this));
    }

    public void setNegativeButton(String text, ClickListener listener) {
        setNegativeButton(text, (OnButtonClickListener) d -> listener.onClick(this));
    }
}
