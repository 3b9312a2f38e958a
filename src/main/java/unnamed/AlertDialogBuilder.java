/*
 * Builds a dialog whose whole view tree is made in code. The constructor stacks an icon, a title
 * row, a message, an empty content area and a button row in a vertical layout, and hides each part
 * until a setter fills it. Setters only change text, listeners and visibility, so they work before
 * or after show. The same-purpose setters all end in setTitle, setMessage or bindButton, and the
 * style fixed at construction picks the title colour and whether a spinner precedes the title.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's alert dialog: an optional icon, a title, a message and up to two buttons whose
 * callbacks get the dialog (most dismiss it). The style picks the look: STYLE_CONFIRM (0),
 * STYLE_ERROR (1), STYLE_SUCCESS (2), STYLE_SETTINGS (3, a permission / settings prompt) and
 * STYLE_PROGRESS (5, a spinner beside the title, no buttons). AppDialog and ConfirmDialog are the
 * same dialog under the names other screens use.
 */
public class AlertDialogBuilder extends Dialog {
    public static final int STYLE_CONFIRM = 0;
    public static final int STYLE_ERROR = 1;
    public static final int STYLE_SUCCESS = 2;
    public static final int STYLE_SETTINGS = 3;
    public static final int STYLE_PROGRESS = 5;

    /** Told when a button of the dialog is tapped; gets the dialog. */
    public interface OnButtonClickListener {
        void onClick(AlertDialogBuilder dialog);
    }

    /**
     * Fixed at construction and readable by subclasses. content is where subclasses add their own
     * views, between the message and the buttons.
     */
    protected final int style;
    protected final LinearLayout content;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public AlertDialogBuilder(Context context, int style) {
        super(context);
        this.style = style;
        // Must come before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels. At density 2.0, pad is 32 px, the icon is 112 px
        // square and the dialog is 600 px wide; the int cast drops fractions.
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (56 * density), (int) (56 * density));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(iconView, iconParams);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        // Only STYLE_PROGRESS adds a 40 dp spinner to the left of the title.
        if (style == STYLE_PROGRESS) {
            ProgressBar spinner = new ProgressBar(context);
            titleRow.addView(spinner, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        }
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(titleColor(style));
        // The left padding separates the title from the spinner. In the other styles the title
        // starts flush with the row.
        titleView.setPadding(style == STYLE_PROGRESS ? pad : 0, 0, 0, 0);
        titleView.setVisibility(View.GONE);
        titleRow.addView(titleView);
        root.addView(titleRow);

        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity END right-aligns the buttons. The negative button is added first, so it sits to
        // the left of the positive one.
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);

        // Width is fixed at 300 dp and height wraps the content. The transparent window background
        // leaves the root's white fill as the visible surface.
        setContentView(root, new ViewGroup.LayoutParams((int) (300 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Any style other than error and success gets black, including STYLE_CONFIRM, STYLE_SETTINGS
     * and STYLE_PROGRESS.
     */
    private static int titleColor(int style) {
        switch (style) {
            case STYLE_ERROR:
                return Color.rgb(198, 40, 40);
            case STYLE_SUCCESS:
                return Color.rgb(46, 125, 50);
            default:
                return Color.BLACK;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title sets the view to GONE, so no blank gap remains. Every other title
        // setter ends up here.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setHeading(String title) {
        setTitle(title);
    }

    public void setHeaderText(String title) {
        setTitle(title);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Same rule as the title: a null or empty message hides the view.
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setDialogMessage(String message) {
        setMessage(message);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        // Passing null hides the icon and frees its 56 dp slot.
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        bindButton(positiveButton, text, listener);
    }

    public void setOkButton(String text, OnButtonClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        bindButton(negativeButton, text, listener);
    }

    /**
     * Each call replaces the button's text and listener, so a button can be rebound. A button
     * becomes visible when first bound, and no setter hides it again.
     */
    private void bindButton(Button button, String text, OnButtonClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // With a listener, the dialog stays open unless the listener dismisses it. With a null
            // listener, the tap just dismisses the dialog.
            if (listener != null) {
                listener.onClick(this);
            } else {
                dismiss();
            }
        });
    }

    /**
     * showDialog and display both just call show().
     */
    public void showDialog() {
        show();
    }

    public void display() {
        show();
    }
}
