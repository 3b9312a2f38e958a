/*
 * Wraps one inflated walkthrough page so callers reach its picture, spinner and error-state views
 * through fields instead of their own lookups. Both inflate overloads end in bind, which runs the
 * constructor. The constructor looks up every child with required, so a layout that lacks any of
 * them fails at bind time rather than when the view is first used.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code walkthrough_item}: one walkthrough page (picture or GIF, spinner, load error).
 */
public final class WalkthroughItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView ivGifImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LayoutImageErrorStateBinding imageErrorState;

    private WalkthroughItemBinding(@NonNull View rootView) {
        // The root must be a FrameLayout; any other root type ends in a ClassCastException here,
        // before any child is looked up.
        this.rootView = (FrameLayout) rootView;
        this.ivGifImage = required(rootView, R.id.ivGifImage);
        this.progressBar = required(rootView, R.id.progressBar);
        // The error-state child is wrapped in its own binding rather than stored as a plain view,
        // so its inner views are reached through that binding.
        this.imageErrorState = LayoutImageErrorStateBinding.bind(required(rootView, R.id.image_error_state));
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WalkthroughItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WalkthroughItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the parent supply layout params without attaching; the addView below
        // does the attaching, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.walkthrough_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WalkthroughItemBinding bind(@NonNull View rootView) {
        return new WalkthroughItemBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast is unchecked here; a view of the wrong type fails with a ClassCastException at
        // the caller's field assignment instead.
        return (T) view;
    }
}
