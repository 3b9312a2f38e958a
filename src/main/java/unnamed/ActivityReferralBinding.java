/*
 * Binds the refer-and-earn layout. inflate produces the view tree and bind wraps its root. The
 * constructor resolves the back button, tab strip and pager, and wraps the included bottom
 * navigation in its own binding. The tab layout and pager are only exposed here; linking them is
 * left to the caller.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.bros.block.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of {@code activity_referral}: the refer-and-earn screen with its two tabs (ActivityReferral).
 */
public final class ActivityReferralBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final LayoutReferralBottomNavBinding bottomNav;

    private ActivityReferralBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        this.backButton = required(rootView, R.id.backButton);
        this.tabLayout = required(rootView, R.id.tabLayout);
        this.viewPager = required(rootView, R.id.viewPager);
        // The bottomNav id marks an included layout. Its view is found here and then passed to
        // LayoutReferralBottomNavBinding.bind, so the bottom bar's views are reached through
        // bottomNav rather than as fields of this class.
        this.bottomNav = LayoutReferralBottomNavBinding.bind(required(rootView, R.id.bottomNav));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReferralBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReferralBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, it only shapes the root's layout params here. Passing
        // attachToParent true with a null parent makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.activity_referral, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReferralBinding bind(@NonNull View rootView) {
        return new ActivityReferralBinding(rootView);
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
