/*
 * Wraps an inflated layout_bottom_nav view, whose root must be a ConstraintLayout. It looks up the
 * three tab buttons, their titles, the daily challenge status image and two Groups once, at bind
 * time. inflate creates the view and binds it, while bind wraps a view that is already inflated.
 * Any missing child throws before the binding is returned, so every public field is non-null
 * afterwards.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code layout_bottom_nav} (bottom tabs), as the turbo winner screen reads it.
 */
public final class LayoutBottomNavBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageButton homeBtn;

    @NonNull
    public final TextView homeTitle;

    @NonNull
    public final ImageButton dailyChallengeBtn;

    @NonNull
    public final TextView challengeTitle;

    @NonNull
    public final ImageView dailyChallengeStatus;

    @NonNull
    public final ImageButton referEarnBtn;

    @NonNull
    public final TextView referEarnTitle;

    /**
     * A ConstraintLayout Group changes the visibility of all the views it references together;
     * those views are listed in the layout.
     */
    @NonNull
    public final Group challengeGroup;

    @NonNull
    public final Group referEarnGroup;

    private LayoutBottomNavBinding(@NonNull View rootView) {
        this.rootView = (ConstraintLayout) rootView;
        // Lookups run in field order and stop at the first missing view, so the exception names
        // only that one even when others are missing too.
        this.homeBtn = required(rootView, R.id.homeBtn);
        this.homeTitle = required(rootView, R.id.homeTitle);
        this.dailyChallengeBtn = required(rootView, R.id.dailyChallengeBtn);
        this.challengeTitle = required(rootView, R.id.challengeTitle);
        this.dailyChallengeStatus = required(rootView, R.id.dailyChallengeStatus);
        this.referEarnBtn = required(rootView, R.id.referEarnBtn);
        this.referEarnTitle = required(rootView, R.id.referEarnTitle);
        this.challengeGroup = required(rootView, R.id.challengeGroup);
        this.referEarnGroup = required(rootView, R.id.referEarnGroup);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutBottomNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and then added when attachToParent is true, where a null parent fails
        // in addView with a NullPointerException. A non-null parent is still passed so that
        // inflate can build layout params for the root.
        View root = inflater.inflate(R.layout.layout_bottom_nav, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutBottomNavBinding bind(@NonNull View rootView) {
        return new LayoutBottomNavBinding(rootView);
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
