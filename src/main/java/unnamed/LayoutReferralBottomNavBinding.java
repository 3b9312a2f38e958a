/*
 * Holds the bottom navigation of its layout, found once under a LinearLayout root when the binding
 * is built. inflate builds the tree from layout_referral_bottom_nav, adds it to a parent if asked,
 * and calls bind, which runs the constructor. A missing bottomNavigationView id stops construction
 * with a NullPointerException that names the id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * View binding of {@code layout_referral_bottom_nav}: the bottom navigation of the refer-and-earn screen.
 */
public final class LayoutReferralBottomNavBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNavigationView;

    private LayoutReferralBottomNavBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        // The unchecked cast in required takes effect at this assignment. A view with this id that
        // is not a BottomNavigationView throws ClassCastException rather than the missing-view
        // error.
        this.bottomNavigationView = required(rootView, R.id.bottomNavigationView);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutReferralBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes from the XML are not turned into layout
        // params; the caller sets them when it adds the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutReferralBottomNavBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_referral_bottom_nav, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutReferralBottomNavBinding bind(@NonNull View rootView) {
        return new LayoutReferralBottomNavBinding(rootView);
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
