package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;
import in.cyritro.core.utils.customviews.AnimatedCountdownView;

/**
 * View binding of {@code countdown}: the countdown and matchmaking screen.
 * <p>Its two readers name some views differently: {@code rootLayout}/{@code mainLayout},
 * {@code countdownView}/{@code countdown}, {@code signalIcon}/{@code ivSignal} and {@code signalText}/{@code tvSignal}.
 */
public final class CountdownBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /** The root view itself (id {@code rootLayout}). */
    @NonNull
    public final FrameLayout rootLayout;

    /** Same view as {@link #rootLayout}, the name another caller reads. */
    @NonNull
    public final FrameLayout mainLayout;

    @NonNull
    public final FrameLayout countdownLayout;

    @NonNull
    public final AnimatedCountdownView countdownView;

    /** Same view as {@link #countdownView}, the name another caller reads. */
    @NonNull
    public final AnimatedCountdownView countdown;

    @NonNull
    public final LinearLayout llSignals;

    @NonNull
    public final ImageView signalIcon;

    /** Same view as {@link #signalIcon}, the name another caller reads. */
    @NonNull
    public final ImageView ivSignal;

    @NonNull
    public final TextView signalText;

    /** Same view as {@link #signalText}, the name another caller reads. */
    @NonNull
    public final TextView tvSignal;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LayoutMatchingBinding matching;

    private CountdownBinding(@NonNull View rootView) {
        this.rootView = (FrameLayout) rootView;
        this.rootLayout = (FrameLayout) rootView;
        this.mainLayout = (FrameLayout) rootView;
        this.countdownLayout = required(rootView, R.id.countdownLayout);
        this.countdownView = required(rootView, R.id.countdownView);
        this.countdown = this.countdownView;
        this.llSignals = required(rootView, R.id.llSignals);
        this.signalIcon = required(rootView, R.id.signalIcon);
        this.ivSignal = this.signalIcon;
        this.signalText = required(rootView, R.id.signalText);
        this.tvSignal = this.signalText;
        this.progressBar = required(rootView, R.id.progressBar);
        this.matching = LayoutMatchingBinding.bind(required(rootView, R.id.matching));
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CountdownBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CountdownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.countdown, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountdownBinding bind(@NonNull View rootView) {
        return new CountdownBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return (T) view;
    }
}
