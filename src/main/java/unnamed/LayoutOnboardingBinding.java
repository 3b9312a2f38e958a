/*
 * Builds typed access to the onboarding step: the header, info graphic, action button and two
 * groups, plus nested bindings for the included info widget and referral layout. bind hands the
 * root to the constructor. The constructor finds each view under the root in field order and
 * throws on the first missing id. The included views are found by their include ids and then bound
 * by their own bind methods.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code layout_onboarding}: the referral or info-graphic step of the onboarding, over the
 * walkthrough.
 */
public final class LayoutOnboardingBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvHeader;

    @NonNull
    public final ImageView ivInfoGraphic;

    @NonNull
    public final LayoutInfoWidgetBinding layoutInfoWidget;

    @NonNull
    public final ReferralLayoutBinding layoutReferral;

    @NonNull
    public final Button btnAction;

    @NonNull
    public final Group gpReferral;

    @NonNull
    public final Group gpInfoGraphic;

    private LayoutOnboardingBinding(@NonNull View rootView) {
        // Throws ClassCastException if the layout's root is not a ConstraintLayout.
        this.rootView = (ConstraintLayout) rootView;
        this.tvHeader = required(rootView, R.id.tvHeader);
        this.ivInfoGraphic = required(rootView, R.id.ivInfoGraphic);
        // LayoutInfoWidgetBinding.bind casts the found view to LinearLayout and looks up its
        // title, subtitle and four tiles beneath it. A failure there therefore names an id inside
        // the widget, not layoutInfoWidget.
        this.layoutInfoWidget = LayoutInfoWidgetBinding.bind(required(rootView, R.id.layoutInfoWidget));
        this.layoutReferral = ReferralLayoutBinding.bind(required(rootView, R.id.layoutReferral));
        this.btnAction = required(rootView, R.id.btnAction);
        // These ConstraintLayout Groups only give callers a handle for switching the referral set
        // or the info-graphic set on or off; the binding itself never changes visibility.
        this.gpReferral = required(rootView, R.id.gpReferral);
        this.gpInfoGraphic = required(rootView, R.id.gpInfoGraphic);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutOnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutOnboardingBinding bind(@NonNull View rootView) {
        return new LayoutOnboardingBinding(rootView);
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
