package unnamed;

import android.content.Context;

/** Same as LoadingDialog. */
public class MessageDialog extends LoadingDialog {
    public MessageDialog(Context context, DialogListener listener) {
        super(context, listener);
    }
}
