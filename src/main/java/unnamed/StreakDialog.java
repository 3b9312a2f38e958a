/*
 * Collects a title, message, icon and button text through its setters. show() then builds a fresh
 * AlertDialog from them; setting values after show() does not change a dialog already shown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;

/** The WhatsApp contest's streak dialog: a title, a message, an icon and one button. */
public class StreakDialog {
    private final Activity activity;
    private String title;
    private String message;
    private Drawable icon;
    private String buttonText;

    public StreakDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void show() {
        // Skips showing when there is no activity or it is finishing, since a dialog cannot be
        // shown on a closing activity's window.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon);
        // Null button text falls back to the system OK label; either button only dismisses the
        // dialog.
        if (buttonText != null) {
            builder.setPositiveButton(buttonText, (d, which) -> d.dismiss());
        } else {
            builder.setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss());
        }
        builder.show();
    }
}
