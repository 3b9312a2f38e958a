package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bros.block.R;
import com.bumptech.glide.Glide;

import in.cyritro.core.utils.GenericCTAHandler;

/**
 * Shows a nudge: its header image, its first body page, and its button, which runs the nudge's call
 * to action; a close button; and, for a soft nudge, dismissing by back or outside tap. The screen
 * hears the outcome through a Callback (one set of events under the names the screens use):
 * action (onActionClicked / onAccept / onProceed), close (onCloseClicked / onClosed), back or
 * dismissed (onBackClicked / onDismissed / onDismiss) and retry (onRetry, for a NudgeListener).
 */
public class NudgeDialog extends DialogFragment {
    private static final String NUDGE = "nudge";

    /** The screen's handler of the nudge's outcome; override the events wanted. */
    public abstract static class Callback {
        public void onActionClicked() {
        }

        public void onAccept() {
        }

        public void onProceed() {
        }

        public void onCloseClicked() {
        }

        public void onClosed() {
        }

        public void onBackClicked() {
        }

        public void onDismissed() {
        }

        public void onDismiss() {
        }

        public void onRetry() {
        }
    }

    public abstract static class Listener extends Callback {
    }

    /** The handler of a screen that can try again (the deposit screen): a retry button shows. */
    public abstract static class NudgeListener extends Callback {
    }

    private Nudge nudge;
    private Callback callback;
    /** An outcome was told already, so the closing of the dialog is not told again as a dismissal. */
    private boolean told;

    public static NudgeDialog newInstance(Nudge nudge) {
        NudgeDialog dialog = new NudgeDialog();
        Bundle args = new Bundle();
        args.putString(NUDGE, ChallengeManager.gson.toJson(nudge));
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments() != null ? getArguments().getString(NUDGE) : null;
        nudge = json != null ? ChallengeManager.gson.fromJson(json, Nudge.class) : null;
        setCancelable(nudge != null && nudge.isSoftNudge());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView close = new TextView(context);
        close.setText("\u2715");
        close.setGravity(Gravity.END);
        close.setOnClickListener(v -> {
            tell(c -> {
                c.onCloseClicked();
                c.onClosed();
            });
            dismissAllowingStateLoss();
        });
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (nudge != null && !TextUtils.isEmpty(nudge.imageHeaderUrl)) root.addView(image(context, nudge.imageHeaderUrl));
        if (nudge != null && nudge.nudgeBodyList != null && !nudge.nudgeBodyList.isEmpty()) {
            root.addView(image(context, nudge.nudgeBodyList.get(0)));
        }

        Button action = new Button(context);
        action.setText(nudge != null && !TextUtils.isEmpty(nudge.buttonText) ? nudge.buttonText : getString(R.string.ok));
        action.setOnClickListener(v -> {
            SoundPlayer.playClick();
            if (nudge != null && nudge.cta != null) new GenericCTAHandler(requireContext(), nudge.cta).handleCta();
            tell(c -> {
                c.onActionClicked();
                c.onAccept();
                c.onProceed();
            });
            dismissAllowingStateLoss();
        });
        root.addView(action);

        if (callback instanceof NudgeListener) {
            Button retry = new Button(context);
            retry.setText(R.string.retry);
            retry.setOnClickListener(v -> {
                tell(Callback::onRetry);
                dismissAllowingStateLoss();
            });
            root.addView(retry);
        }
        return root;
    }

    private ImageView image(Context context, String url) {
        ImageView view = new ImageView(context);
        view.setAdjustViewBounds(true);
        Glide.with(this).load(url).into(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                tell(c -> {
                    c.onBackClicked();
                    c.onDismissed();
                    c.onDismiss();
                });
                dismissAllowingStateLoss();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        tell(c -> {
            c.onDismissed();
            c.onDismiss();
        });
    }

    private void tell(java.util.function.Consumer<Callback> event) {
        if (told) return;
        told = true;
        if (callback != null) event.accept(callback);
    }
}
