/*
 * Holds typed references to every view of the turbo-game result layout, so the result screen can
 * fill ranks and wire buttons without its own lookups. Either inflate overload leads to bind and
 * then the constructor, which resolves all fields at once. The first id that is not found throws,
 * so a partial layout never yields a binding. Four rank rows share one shape, and the bottom tabs
 * come as a nested binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import in.cyritro.core.utils.ZLinearLayout;

/**
 * View binding of {@code winner_activity}: the result of a turbo game (ActivityTurboWinner): ranks, scores and
 * prizes, sharing, the lobby button and the bottom tabs.
 * <p>Each view field is named after its view id.
 */
public final class WinnerActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeBtn;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView ivRankBadge;

    @NonNull
    public final TextView tvResultPending;

    /**
     * Unlike the other fields this is a binding of the included bottom-tab layout, so its own
     * views are reached through it.
     */
    @NonNull
    public final LayoutBottomNavBinding bottomNav;

    @NonNull
    public final LinearLayout resultCard;

    @NonNull
    public final TextView prizeHeader;

    /**
     * Rows 1 to 4 each bring a layout, label, user image, name, score and prize, with the same
     * digit in every field and id name, so code filling row n touches only the fields ending in n.
     */
    @NonNull
    public final ZLinearLayout rank1Layout;

    @NonNull
    public final TextView rank1Label;

    @NonNull
    public final ImageView userImage1;

    @NonNull
    public final TextView userName1;

    @NonNull
    public final TextView score1;

    @NonNull
    public final TextView prize1;

    @NonNull
    public final ZLinearLayout rank2Layout;

    @NonNull
    public final TextView rank2Label;

    @NonNull
    public final ImageView userImage2;

    @NonNull
    public final TextView userName2;

    @NonNull
    public final TextView score2;

    @NonNull
    public final TextView prize2;

    @NonNull
    public final ZLinearLayout rank3Layout;

    @NonNull
    public final TextView rank3Label;

    @NonNull
    public final ImageView userImage3;

    @NonNull
    public final TextView userName3;

    @NonNull
    public final TextView score3;

    @NonNull
    public final TextView prize3;

    @NonNull
    public final ZLinearLayout rank4Layout;

    @NonNull
    public final TextView rank4Label;

    @NonNull
    public final ImageView userImage4;

    @NonNull
    public final TextView userName4;

    @NonNull
    public final TextView score4;

    @NonNull
    public final TextView prize4;

    /**
     * The share group: a success text, the row of icons, and three share icons inside it.
     */
    @NonNull
    public final TextView shareSuccessText;

    @NonNull
    public final LinearLayout llShareIcons;

    @NonNull
    public final ImageView whatsAppShare;

    @NonNull
    public final ImageView fbShare;

    @NonNull
    public final ImageView commonShare;

    @NonNull
    public final Button btnLobby;

    /**
     * The binding only stores this animation view; it starts or stops nothing itself.
     */
    @NonNull
    public final LottieAnimationView lottieConfettiAnimation;


    private WinnerActivityBinding(@NonNull View rootView) {
        // A root that is not a ConstraintLayout fails here with a ClassCastException before any
        // child is looked up.
        this.rootView = (ConstraintLayout) rootView;
        // Lookups run in declaration order and the exception names only the first missing id, so
        // several missing views show up one run at a time.
        this.closeBtn = required(rootView, com.bros.block.R.id.closeBtn);
        this.titleText = required(rootView, com.bros.block.R.id.titleText);
        this.ivRankBadge = required(rootView, com.bros.block.R.id.ivRankBadge);
        this.tvResultPending = required(rootView, com.bros.block.R.id.tvResultPending);
        this.bottomNav = LayoutBottomNavBinding.bind(required(rootView, com.bros.block.R.id.bottomNav));
        this.resultCard = required(rootView, com.bros.block.R.id.resultCard);
        this.prizeHeader = required(rootView, com.bros.block.R.id.prizeHeader);
        this.rank1Layout = required(rootView, com.bros.block.R.id.rank1Layout);
        this.rank1Label = required(rootView, com.bros.block.R.id.rank1Label);
        this.userImage1 = required(rootView, com.bros.block.R.id.userImage1);
        this.userName1 = required(rootView, com.bros.block.R.id.userName1);
        this.score1 = required(rootView, com.bros.block.R.id.score1);
        this.prize1 = required(rootView, com.bros.block.R.id.prize1);
        this.rank2Layout = required(rootView, com.bros.block.R.id.rank2Layout);
        this.rank2Label = required(rootView, com.bros.block.R.id.rank2Label);
        this.userImage2 = required(rootView, com.bros.block.R.id.userImage2);
        this.userName2 = required(rootView, com.bros.block.R.id.userName2);
        this.score2 = required(rootView, com.bros.block.R.id.score2);
        this.prize2 = required(rootView, com.bros.block.R.id.prize2);
        this.rank3Layout = required(rootView, com.bros.block.R.id.rank3Layout);
        this.rank3Label = required(rootView, com.bros.block.R.id.rank3Label);
        this.userImage3 = required(rootView, com.bros.block.R.id.userImage3);
        this.userName3 = required(rootView, com.bros.block.R.id.userName3);
        this.score3 = required(rootView, com.bros.block.R.id.score3);
        this.prize3 = required(rootView, com.bros.block.R.id.prize3);
        this.rank4Layout = required(rootView, com.bros.block.R.id.rank4Layout);
        this.rank4Label = required(rootView, com.bros.block.R.id.rank4Label);
        this.userImage4 = required(rootView, com.bros.block.R.id.userImage4);
        this.userName4 = required(rootView, com.bros.block.R.id.userName4);
        this.score4 = required(rootView, com.bros.block.R.id.score4);
        this.prize4 = required(rootView, com.bros.block.R.id.prize4);
        this.shareSuccessText = required(rootView, com.bros.block.R.id.shareSuccessText);
        this.llShareIcons = required(rootView, com.bros.block.R.id.llShareIcons);
        this.whatsAppShare = required(rootView, com.bros.block.R.id.whatsAppShare);
        this.fbShare = required(rootView, com.bros.block.R.id.fbShare);
        this.commonShare = required(rootView, com.bros.block.R.id.commonShare);
        // The only id here written with an underscore; the field is its camel-case form, so a
        // search by field name will not find the id.
        this.btnLobby = required(rootView, com.bros.block.R.id.btn_lobby);
        this.lottieConfettiAnimation = required(rootView, com.bros.block.R.id.lottieConfettiAnimation);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WinnerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params written on the XML root are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WinnerActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps inflate from attaching while a non-null parent still supplies layout params;
        // the addView below attaches, and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(com.bros.block.R.layout.winner_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WinnerActivityBinding bind(@NonNull View rootView) {
        // Binding a view that is already inflated skips inflation; that view must contain every id
        // looked up above.
        return new WinnerActivityBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName turns the int id into its package:type/name form for the message.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The unchecked cast defers the type check to the caller's field assignment, where a
        // mismatched view throws a ClassCastException.
        return (T) view;
    }
}
