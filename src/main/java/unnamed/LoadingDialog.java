package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message dialog: an optional icon, a title, a message, and a positive and an optional
 * negative button that tell the DialogListener (without one, a button closes the dialog). The
 * content can be set before or after it shows.
 */
public class LoadingDialog extends Dialog {
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;
    private DialogListener listener;

    public LoadingDialog(Context context, DialogListener listener) {
        super(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        title = new TextView(context);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        negative = new Button(context);
        positive = new Button(context);
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(icon);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        setContentView(root);
        this.listener = listener;
        positive.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onPositiveClick();
            else dismiss();
        });
        negative.setOnClickListener(v -> {
            if (this.listener != null) this.listener.onNegativeClick();
            else dismiss();
        });
        setContent(null, null, context.getString(android.R.string.ok), null);
    }

    /** Title, message and button texts; a null or empty negative text hides that button. */
    public void setContent(String titleText, String messageText, String positiveText, String negativeText) {
        show(title, titleText);
        show(message, messageText);
        show(positive, positiveText);
        show(negative, negativeText);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Who is told of the buttons (null: a button closes the dialog). */
    protected void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /** An icon above the title (null hides it). */
    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    public void display() { show(); }

    public void showDialog() { show(); }

    public void close() { dismiss(); }

    public void dismissDialog() { dismiss(); }
}
