/*
 * Wraps the inflated error-state layout so callers reach its try-again view through a field
 * instead of looking it up. Both inflate overloads create the view tree and pass it to bind, which
 * runs the constructor. The constructor looks the child up once, so the field either holds a view
 * for the binding's whole life or construction fails.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code layout_image_error_state}: the load error view and its try-again button.
 */
public final class LayoutImageErrorStateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View homeErrorTryAgainView;

    private LayoutImageErrorStateBinding(@NonNull View rootView) {
        // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, so
        // changing the root element in the XML needs this type changed too.
        this.rootView = (ConstraintLayout) rootView;
        this.homeErrorTryAgainView = required(rootView, R.id.home_error_try_again_view);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutImageErrorStateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutImageErrorStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply layout params for the root
        // without adding it yet; adding happens below only on request.
        View root = inflater.inflate(R.layout.layout_image_error_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutImageErrorStateBinding bind(@NonNull View rootView) {
        return new LayoutImageErrorStateBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        // A missing id stops construction here with a NullPointerException that names the
        // resource, rather than leaving a null field for later code to trip over.
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return (T) view;
    }
}
