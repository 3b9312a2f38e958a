/*
 * Gives typed access to the info widget's two text views and four tile sub-bindings, all found
 * under the root when the binding is built. inflate creates the tree and calls bind, and bind runs
 * the constructor. The constructor looks the views up in field order and stops at the first
 * missing one with a NullPointerException naming its resource id. Each tile id is found as a plain
 * view and handed on to InfoTileBinding.bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code layout_info_widget}: title, subtitle and four tiles of the onboarding info widget.
 */
public final class LayoutInfoWidgetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvSubtitle;

    @NonNull
    public final InfoTileBinding tile1;

    @NonNull
    public final InfoTileBinding tile2;

    @NonNull
    public final InfoTileBinding tile3;

    @NonNull
    public final InfoTileBinding tile4;

    private LayoutInfoWidgetBinding(@NonNull View rootView) {
        // The root must be a LinearLayout, or this cast throws before any child is looked up;
        // LayoutOnboardingBinding depends on this when it binds the included widget.
        this.rootView = (LinearLayout) rootView;
        this.tvTitle = required(rootView, R.id.tvTitle);
        this.tvSubtitle = required(rootView, R.id.tvSubtitle);
        // findViewById returns the first match below the root, so each tile id should appear only
        // once in the widget's tree.
        this.tile1 = InfoTileBinding.bind(required(rootView, R.id.tile1));
        this.tile2 = InfoTileBinding.bind(required(rootView, R.id.tile2));
        this.tile3 = InfoTileBinding.bind(required(rootView, R.id.tile3));
        this.tile4 = InfoTileBinding.bind(required(rootView, R.id.tile4));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutInfoWidgetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutInfoWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_info_widget, parent, false);
        // When attachToParent is true, parent must be non-null because it is dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutInfoWidgetBinding bind(@NonNull View rootView) {
        return new LayoutInfoWidgetBinding(rootView);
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
