/*
 * Binds the lobby's referral progress card layout to typed fields: a static inflate or bind call
 * hands the card's root view to the private constructor, which casts it and looks up each child by
 * id through required. A missing child fails at binding time rather than on first use, so callers
 * can read every field without null checks.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of the lobby referral progress card ({@code layout_referral_single_card}), bound to the
 * view the lobby includes as {@code R.id.referralSingleCard}. {@link #container} is the card itself.
 */
public final class ReferralSingleCard implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /** The root view itself (id {@code container}). */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView headingText;

    @NonNull
    public final TextView subHeadingText;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView ctaButton;

    /**
     * The root must be a ConstraintLayout or the cast throws ClassCastException; rootView and
     * container end up as the same object.
     */
    private ReferralSingleCard(@NonNull View rootView) {
        this.rootView = (ConstraintLayout) rootView;
        this.container = (ConstraintLayout) rootView;
        // Each lookup's type comes from the field it is assigned to, so a child of another view
        // class throws ClassCastException at this assignment.
        this.headingText = required(rootView, R.id.headingText);
        this.subHeadingText = required(rootView, R.id.subHeadingText);
        this.progressText = required(rootView, R.id.progressText);
        this.footerText = required(rootView, R.id.footerText);
        this.ctaButton = required(rootView, R.id.ctaButton);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReferralSingleCard inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReferralSingleCard inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false to the inflater returns the card's own root rather than the parent, while
        // still giving it the parent's layout params when a parent is given; adding it by hand
        // afterwards keeps bind working on the card.
        View root = inflater.inflate(R.layout.layout_referral_single_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReferralSingleCard bind(@NonNull View rootView) {
        return new ReferralSingleCard(rootView);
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
