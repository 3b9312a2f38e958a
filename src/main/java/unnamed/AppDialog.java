package unnamed;

import android.content.Context;

/** The app's alert dialog (AlertDialogBuilder) under the short names of the matching screen. */
public class AppDialog extends AlertDialogBuilder {
    public AppDialog(Context context, int style) {
        super(context, style);
    }

    public void title(String title) {
        setTitle(title);
    }

    public void message(String message) {
        setMessage(message);
    }

    public void positive(String text, OnButtonClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void negative(String text, OnButtonClickListener listener) {
        setNegativeButton(text, listener);
    }
}
