/*
 * Binds the onboarding walkthrough layout. inflate builds the tree and bind wraps its root,
 * resolving the pager, the previous and next controls, and the included onboarding step, which
 * gets its own binding. The root doubles as bgLayout, so both fields hold one view and a change
 * made through either affects the same FrameLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.bros.block.R;
import in.cyritro.core.utils.ZTextView;

/**
 * View binding of {@code activity_walkthrough}: the onboarding walkthrough pager with previous and next, and
 * the referral or info-graphic step over it (ActivityWalkthrough).
 */
public final class ActivityWalkthroughBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /** The root view itself (id {@code bgLayout}). */
    @NonNull
    public final FrameLayout bgLayout;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final ImageView btnPrev;

    @NonNull
    public final ZTextView btnNext;

    @NonNull
    public final LayoutOnboardingBinding layoutOnboarding;

    private ActivityWalkthroughBinding(@NonNull View rootView) {
        this.rootView = (FrameLayout) rootView;
        // No lookup is needed here because bgLayout is the root's own id; the root is reused
        // directly with the same cast as above.
        this.bgLayout = (FrameLayout) rootView;
        this.viewPager = required(rootView, R.id.viewPager);
        this.btnPrev = required(rootView, R.id.btnPrev);
        // btnNext must be a ZTextView. If the layout puts another view type under this id, this
        // assignment throws ClassCastException.
        this.btnNext = required(rootView, R.id.btnNext);
        // The included onboarding view is located first and then bound. A missing layoutOnboarding
        // id is therefore reported by name before the nested binding runs.
        this.layoutOnboarding = LayoutOnboardingBinding.bind(required(rootView, R.id.layoutOnboarding));
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWalkthroughBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params at this point. A true attachToParent with a null
        // parent throws at addView.
        View root = inflater.inflate(R.layout.activity_walkthrough, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWalkthroughBinding bind(@NonNull View rootView) {
        return new ActivityWalkthroughBinding(rootView);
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
