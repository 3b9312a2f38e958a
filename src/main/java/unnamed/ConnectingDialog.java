package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "Reconnecting…" dialog shown while the game socket is down. It opens with a spinner and
 * tells its listener it was shown (the screen then checks again a moment later); the screen can
 * then offer the action button (showCancelState, or showRetryState after a timeout). Tapping the
 * button returns the dialog to the spinner and tells the listener: a lobby's Listener gets a
 * retry, a game screen's ConnectingDialogListener an exit. A show check set by the screen
 * (setReconnectCheck and its other names) runs each time the dialog is shown, e.g. to close it at
 * once when the connection is already back.
 */
public class ConnectingDialog extends Dialog {
    /**
     * The lobby's listener: shown, then retry. Screens implement it as onCancelClick /
     * onRetryClick or as onShown / onReconnectRequested; the dialog calls onShown and
     * onReconnectRequested, which hand on to the other names.
     */
    public interface Listener {
        default void onShown() {
            onCancelClick();
        }

        default void onReconnectRequested() {
            onRetryClick();
        }

        default void onCancelClick() {
        }

        default void onRetryClick() {
        }
    }

    /**
     * A game screen's listener: shown, then exit. Screens implement it as onDelayedCheck /
     * onDismissRequested or as onRetry / onExit; the dialog calls onDelayedCheck and
     * onDismissRequested, which hand on to the other names.
     */
    public interface ConnectingDialogListener {
        default void onDelayedCheck() {
            onRetry();
        }

        default void onDismissRequested() {
            onExit();
        }

        default void onRetry() {
        }

        default void onExit() {
        }
    }

    private final TextView messageView;
    private final ProgressBar spinner;
    private final Button actionButton;
    private Listener listener;
    private ConnectingDialogListener gameListener;
    private DialogInterface.OnShowListener showCheck;

    public ConnectingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        spinner = new ProgressBar(activity);
        root.addView(spinner);
        messageView = new TextView(activity);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);
        actionButton = new Button(activity);
        actionButton.setOnClickListener(v -> onAction());
        root.addView(actionButton);
        showConnectingState();

        setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.setOnShowListener(dialog -> {
            if (listener != null) {
                listener.onShown();
            }
            if (gameListener != null) {
                gameListener.onDelayedCheck();
            }
            if (showCheck != null) {
                showCheck.onShow(dialog);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setListener(ConnectingDialogListener listener) {
        this.gameListener = listener;
    }

    /** Runs each time the dialog is shown, after the listener is told. */
    @Override
    public void setOnShowListener(DialogInterface.OnShowListener check) {
        this.showCheck = check;
    }

    public void setReconnectCheck(DialogInterface.OnShowListener check) {
        setOnShowListener(check);
    }

    public void setOnShowCheck(DialogInterface.OnShowListener check) {
        setOnShowListener(check);
    }

    public void setShowListener(DialogInterface.OnShowListener check) {
        setOnShowListener(check);
    }

    private void showConnectingState() {
        spinner.setVisibility(View.VISIBLE);
        messageView.setText("Reconnecting…");
        actionButton.setVisibility(View.GONE);
    }

    /** Offers the action button beside the spinner: Retry on the lobby, Exit on a game screen. */
    public void showCancelState() {
        messageView.setText("Still reconnecting…");
        actionButton.setText(gameListener != null ? "Exit" : "Retry");
        actionButton.setVisibility(View.VISIBLE);
    }

    public void showRetryOption() {
        showCancelState();
    }

    public void restartCheck() {
        showCancelState();
    }

    public void onReconnected() {
        showCancelState();
    }

    /** The connection could not be made: stops the spinner and offers Retry (Exit on a game screen). */
    public void showRetryState() {
        spinner.setVisibility(View.GONE);
        messageView.setText("Could not connect. Check your internet connection.");
        actionButton.setText(gameListener != null ? "Exit" : "Retry");
        actionButton.setVisibility(View.VISIBLE);
    }

    private void onAction() {
        showConnectingState();
        if (listener != null) {
            listener.onReconnectRequested();
        }
        if (gameListener != null) {
            gameListener.onDismissRequested();
        }
    }

    /** Shows the dialog in its connecting state, unless its activity is closing. */
    public void showDialog() {
        if (getOwnerActivity() != null && getOwnerActivity().isFinishing()) {
            return;
        }
        showConnectingState();
        show();
    }

    public void showConnecting() {
        showDialog();
    }

    /** Dismisses the dialog if it is showing; a dialog whose window is gone is ignored. */
    public void dismissDialog() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
        }
    }

    public void dismissConnecting() {
        dismissDialog();
    }

    public void dismissSafely() {
        dismissDialog();
    }

    public void forceDismiss() {
        dismissDialog();
    }
}
