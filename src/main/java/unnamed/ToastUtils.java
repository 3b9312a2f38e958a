/*
 * Every method ends in show(context, message, duration). That skips a null context and a null or
 * empty message. The forms without a duration use Toast.LENGTH_SHORT.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows toasts; an empty message shows nothing. ToastHelper and showToast() are the same. */
public class ToastUtils {
    /**
     * Protected rather than private so that ToastHelper can extend this class.
     */
    protected ToastUtils() {
    }

    public static void show(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) return;
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int messageRes) {
        // Checked first because getString needs the context before show's own null check runs.
        if (context == null) return;
        show(context, context.getString(messageRes), Toast.LENGTH_SHORT);
    }
}
