/*
 * Holds the congratulation layout's root and its five child views as fields, all looked up once at
 * construction. inflate creates the layout and hands it to bind, while bind wraps a view that
 * already exists. Either way, a missing child id fails at once rather than later.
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
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;

/**
 * View binding of {@code activity_congratulation}: the free-to-gold congratulation screen
 * (CongratulationActivity).
 */
public final class ActivityCongratulationBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView rotatingBackground;

    @NonNull
    public final ImageView congratulationsImage;

    @NonNull
    public final TextView continueMessageText;

    @NonNull
    public final Button continueButton;

    @NonNull
    public final LottieAnimationView celebrationAnimation;

    private ActivityCongratulationBinding(@NonNull View rootView) {
        // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
        // ClassCastException here.
        this.rootView = (ConstraintLayout) rootView;
        this.rotatingBackground = required(rootView, R.id.rotatingBackground);
        this.congratulationsImage = required(rootView, R.id.congratulationsImage);
        this.continueMessageText = required(rootView, R.id.continueMessageText);
        this.continueButton = required(rootView, R.id.continueButton);
        this.celebrationAnimation = required(rootView, R.id.celebrationAnimation);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCongratulationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCongratulationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is never attached during inflation, even when the caller asks for it; the
        // attaching is done explicitly below.
        View root = inflater.inflate(R.layout.activity_congratulation, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCongratulationBinding bind(@NonNull View rootView) {
        return new ActivityCongratulationBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // The message carries the resource's full name rather than the raw integer, so the
            // missing view can be identified.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast is unchecked, so a view of the wrong class at that id fails only when it is
        // assigned to the typed field.
        return (T) view;
    }
}
