/*
 * Adds a two-argument show that gives a short toast through ToastUtils.showToast.
 */
package unnamed;

import android.content.Context;

/** ToastUtils under another name. */
public final class ToastHelper extends ToastUtils {
    private ToastHelper() {
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }
}
