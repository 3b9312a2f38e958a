/*
 * Binds the daily challenge layout to a typed field. Either inflate overload builds the view tree
 * and hands its root to bind, whose constructor casts the root and looks up the one required
 * child. A layout missing that id therefore fails at bind time rather than at first use.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code activity_daily_challenge}: the daily challenge screen, whose fragment goes in
 * {@link #fragmentContainer} (DailyChallengeActivity).
 */
public final class ActivityDailyChallengeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * Throws ClassCastException if the root is not a FrameLayout, and NullPointerException through
     * required if fragment_container is absent.
     */
    private ActivityDailyChallengeBinding(@NonNull View rootView) {
        this.rootView = (FrameLayout) rootView;
        this.fragmentContainer = required(rootView, R.id.fragment_container);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDailyChallengeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDailyChallengeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false, so parent only supplies layout params; attaching is
        // done by hand below. If attachToParent is true, parent must be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.activity_daily_challenge, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDailyChallengeBinding bind(@NonNull View rootView) {
        return new ActivityDailyChallengeBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        // findViewById searches the root and all its descendants. Because of the unchecked cast
        // below, a wrong view type shows up as a ClassCastException at the assigning field, not
        // here.
        View view = rootView.findViewById(id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return (T) view;
    }
}
