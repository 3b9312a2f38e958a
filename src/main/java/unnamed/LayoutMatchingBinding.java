package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import in.cyritro.core.utils.ZRingView;

/**
 * View binding of {@code layout_matching}: the matchmaking panel of the countdown screens (the user, up to
 * three opponents with their rings, the waiting time and tips).
 * <p>The two countdown screens read some views under two names: {@code name}/{@code tvUserName},
 * {@code avatar}/{@code ivUserImage}, {@code nameN}/{@code tvOpponentN}, {@code avatarN}/{@code ivOpponentN},
 * {@code animation}/{@code lottieMatchFound} and {@code suggestion}/{@code tvSuggestion}.
 */
public final class LayoutMatchingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /** The root view itself (id {@code clMatching}). */
    @NonNull
    public final ConstraintLayout clMatching;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final Guideline mainGuideVCenter;

    @NonNull
    public final Guideline mainGuideHCenter;

    @NonNull
    public final Guideline mainGuideLeft;

    @NonNull
    public final ImageView closeBtn;

    @NonNull
    public final TextView tvCountDown;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ImageView ivP1Ring;

    @NonNull
    public final ImageView ivP2Ring;

    @NonNull
    public final ImageView ivP3Ring;

    @NonNull
    public final ImageView ivOpponent1;

    /** Same view as {@link #ivOpponent1}, the name another caller reads. */
    @NonNull
    public final ImageView avatar1;

    @NonNull
    public final TextView tvOpponent1;

    /** Same view as {@link #tvOpponent1}, the name another caller reads. */
    @NonNull
    public final TextView name1;

    @NonNull
    public final ImageView ivOpponent2;

    /** Same view as {@link #ivOpponent2}, the name another caller reads. */
    @NonNull
    public final ImageView avatar2;

    @NonNull
    public final TextView tvOpponent2;

    /** Same view as {@link #tvOpponent2}, the name another caller reads. */
    @NonNull
    public final TextView name2;

    @NonNull
    public final ImageView ivOpponent3;

    /** Same view as {@link #ivOpponent3}, the name another caller reads. */
    @NonNull
    public final ImageView avatar3;

    @NonNull
    public final TextView tvOpponent3;

    /** Same view as {@link #tvOpponent3}, the name another caller reads. */
    @NonNull
    public final TextView name3;

    @NonNull
    public final TextView tvVs;

    @NonNull
    public final ZRingView ivCa1;

    @NonNull
    public final ZRingView ivCa2;

    @NonNull
    public final ZRingView ivCa3;

    @NonNull
    public final ImageView ivUserImage;

    /** Same view as {@link #ivUserImage}, the name another caller reads. */
    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView tvUserName;

    /** Same view as {@link #tvUserName}, the name another caller reads. */
    @NonNull
    public final TextView name;

    @NonNull
    public final TextView tvSuggestion;

    /** Same view as {@link #tvSuggestion}, the name another caller reads. */
    @NonNull
    public final TextView suggestion;

    @NonNull
    public final LottieAnimationView lottieMatchFound;

    /** Same view as {@link #lottieMatchFound}, the name another caller reads. */
    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final Group group3;

    @NonNull
    public final Group group4;

    private LayoutMatchingBinding(@NonNull View rootView) {
        this.rootView = (ConstraintLayout) rootView;
        this.clMatching = (ConstraintLayout) rootView;
        this.topGuideline = required(rootView, R.id.top_guideline);
        this.mainGuideVCenter = required(rootView, R.id.main_guide_v_center);
        this.mainGuideHCenter = required(rootView, R.id.main_guide_h_center);
        this.mainGuideLeft = required(rootView, R.id.main_guide_left);
        this.closeBtn = required(rootView, R.id.closeBtn);
        this.tvCountDown = required(rootView, R.id.tvCountDown);
        this.progressBar = required(rootView, R.id.progressBar);
        this.ivP1Ring = required(rootView, R.id.iv_p1_ring);
        this.ivP2Ring = required(rootView, R.id.iv_p2_ring);
        this.ivP3Ring = required(rootView, R.id.iv_p3_ring);
        this.ivOpponent1 = required(rootView, R.id.ivOpponent1);
        this.avatar1 = this.ivOpponent1;
        this.tvOpponent1 = required(rootView, R.id.tvOpponent1);
        this.name1 = this.tvOpponent1;
        this.ivOpponent2 = required(rootView, R.id.ivOpponent2);
        this.avatar2 = this.ivOpponent2;
        this.tvOpponent2 = required(rootView, R.id.tvOpponent2);
        this.name2 = this.tvOpponent2;
        this.ivOpponent3 = required(rootView, R.id.ivOpponent3);
        this.avatar3 = this.ivOpponent3;
        this.tvOpponent3 = required(rootView, R.id.tvOpponent3);
        this.name3 = this.tvOpponent3;
        this.tvVs = required(rootView, R.id.tv_vs);
        this.ivCa1 = required(rootView, R.id.ivCa1);
        this.ivCa2 = required(rootView, R.id.ivCa2);
        this.ivCa3 = required(rootView, R.id.ivCa3);
        this.ivUserImage = required(rootView, R.id.ivUserImage);
        this.avatar = this.ivUserImage;
        this.tvUserName = required(rootView, R.id.tvUserName);
        this.name = this.tvUserName;
        this.tvSuggestion = required(rootView, R.id.tvSuggestion);
        this.suggestion = this.tvSuggestion;
        this.lottieMatchFound = required(rootView, R.id.lottieMatchFound);
        this.animation = this.lottieMatchFound;
        this.group3 = required(rootView, R.id.group3);
        this.group4 = required(rootView, R.id.group4);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutMatchingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutMatchingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_matching, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutMatchingBinding bind(@NonNull View rootView) {
        return new LayoutMatchingBinding(rootView);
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
