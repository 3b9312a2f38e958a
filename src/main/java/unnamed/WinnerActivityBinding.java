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
 * <p>Its readers ({@code ActivityTurboWinner}, {@code ConfettiEndListener}) use one-letter names; each is an alias of
 * the field named after the view id, declared right after it.
 */
public final class WinnerActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView closeBtn;

    /** Same view as {@link #closeBtn}, the name another caller reads. */
    @NonNull
    public final ImageView e;

    @NonNull
    public final TextView titleText;

    /** Same view as {@link #titleText}, the name another caller reads. */
    @NonNull
    public final TextView J;

    @NonNull
    public final ImageView ivRankBadge;

    /** Same view as {@link #ivRankBadge}, the name another caller reads. */
    @NonNull
    public final ImageView h;

    @NonNull
    public final TextView tvResultPending;

    /** Same view as {@link #tvResultPending}, the name another caller reads. */
    @NonNull
    public final TextView L;

    @NonNull
    public final LayoutBottomNavBinding bottomNav;

    /** Same view as {@link #bottomNav}, the name another caller reads. */
    @NonNull
    public final LayoutBottomNavBinding n;

    @NonNull
    public final LinearLayout resultCard;

    /** Same view as {@link #resultCard}, the name another caller reads. */
    @NonNull
    public final LinearLayout B;

    @NonNull
    public final TextView prizeHeader;

    /** Same view as {@link #prizeHeader}, the name another caller reads. */
    @NonNull
    public final TextView s;

    @NonNull
    public final ZLinearLayout rank1Layout;

    /** Same view as {@link #rank1Layout}, the name another caller reads. */
    @NonNull
    public final ZLinearLayout u;

    @NonNull
    public final TextView rank1Label;

    /** Same view as {@link #rank1Label}, the name another caller reads. */
    @NonNull
    public final TextView t;

    @NonNull
    public final ImageView userImage1;

    /** Same view as {@link #userImage1}, the name another caller reads. */
    @NonNull
    public final ImageView M;

    @NonNull
    public final TextView userName1;

    /** Same view as {@link #userName1}, the name another caller reads. */
    @NonNull
    public final TextView Q;

    @NonNull
    public final TextView score1;

    /** Same view as {@link #score1}, the name another caller reads. */
    @NonNull
    public final TextView C;

    @NonNull
    public final TextView prize1;

    /** Same view as {@link #prize1}, the name another caller reads. */
    @NonNull
    public final TextView o;

    @NonNull
    public final ZLinearLayout rank2Layout;

    /** Same view as {@link #rank2Layout}, the name another caller reads. */
    @NonNull
    public final ZLinearLayout w;

    @NonNull
    public final TextView rank2Label;

    /** Same view as {@link #rank2Label}, the name another caller reads. */
    @NonNull
    public final TextView v;

    @NonNull
    public final ImageView userImage2;

    /** Same view as {@link #userImage2}, the name another caller reads. */
    @NonNull
    public final ImageView N;

    @NonNull
    public final TextView userName2;

    /** Same view as {@link #userName2}, the name another caller reads. */
    @NonNull
    public final TextView R;

    @NonNull
    public final TextView score2;

    /** Same view as {@link #score2}, the name another caller reads. */
    @NonNull
    public final TextView D;

    @NonNull
    public final TextView prize2;

    /** Same view as {@link #prize2}, the name another caller reads. */
    @NonNull
    public final TextView p;

    @NonNull
    public final ZLinearLayout rank3Layout;

    /** Same view as {@link #rank3Layout}, the name another caller reads. */
    @NonNull
    public final ZLinearLayout y;

    @NonNull
    public final TextView rank3Label;

    /** Same view as {@link #rank3Label}, the name another caller reads. */
    @NonNull
    public final TextView x;

    @NonNull
    public final ImageView userImage3;

    /** Same view as {@link #userImage3}, the name another caller reads. */
    @NonNull
    public final ImageView O;

    @NonNull
    public final TextView userName3;

    /** Same view as {@link #userName3}, the name another caller reads. */
    @NonNull
    public final TextView S;

    @NonNull
    public final TextView score3;

    /** Same view as {@link #score3}, the name another caller reads. */
    @NonNull
    public final TextView E;

    @NonNull
    public final TextView prize3;

    /** Same view as {@link #prize3}, the name another caller reads. */
    @NonNull
    public final TextView q;

    @NonNull
    public final ZLinearLayout rank4Layout;

    /** Same view as {@link #rank4Layout}, the name another caller reads. */
    @NonNull
    public final ZLinearLayout A;

    @NonNull
    public final TextView rank4Label;

    /** Same view as {@link #rank4Label}, the name another caller reads. */
    @NonNull
    public final TextView z;

    @NonNull
    public final ImageView userImage4;

    /** Same view as {@link #userImage4}, the name another caller reads. */
    @NonNull
    public final ImageView P;

    @NonNull
    public final TextView userName4;

    /** Same view as {@link #userName4}, the name another caller reads. */
    @NonNull
    public final TextView T;

    @NonNull
    public final TextView score4;

    /** Same view as {@link #score4}, the name another caller reads. */
    @NonNull
    public final TextView F;

    @NonNull
    public final TextView prize4;

    /** Same view as {@link #prize4}, the name another caller reads. */
    @NonNull
    public final TextView r;

    @NonNull
    public final TextView shareSuccessText;

    /** Same view as {@link #shareSuccessText}, the name another caller reads. */
    @NonNull
    public final TextView H;

    @NonNull
    public final LinearLayout llShareIcons;

    /** Same view as {@link #llShareIcons}, the name another caller reads. */
    @NonNull
    public final LinearLayout i;

    @NonNull
    public final ImageView whatsAppShare;

    /** Same view as {@link #whatsAppShare}, the name another caller reads. */
    @NonNull
    public final ImageView Y;

    @NonNull
    public final ImageView fbShare;

    /** Same view as {@link #fbShare}, the name another caller reads. */
    @NonNull
    public final ImageView g;

    @NonNull
    public final ImageView commonShare;

    /** Same view as {@link #commonShare}, the name another caller reads. */
    @NonNull
    public final ImageView f;

    @NonNull
    public final Button btnLobby;

    /** Same view as {@link #btnLobby}, the name another caller reads. */
    @NonNull
    public final Button d;

    @NonNull
    public final LottieAnimationView lottieConfettiAnimation;

    /** Same view as {@link #lottieConfettiAnimation}, the name another caller reads. */
    @NonNull
    public final LottieAnimationView j;

    private WinnerActivityBinding(@NonNull View rootView) {
        this.rootView = (ConstraintLayout) rootView;
        this.closeBtn = required(rootView, com.bros.block.R.id.closeBtn);
        this.e = this.closeBtn;
        this.titleText = required(rootView, com.bros.block.R.id.titleText);
        this.J = this.titleText;
        this.ivRankBadge = required(rootView, com.bros.block.R.id.ivRankBadge);
        this.h = this.ivRankBadge;
        this.tvResultPending = required(rootView, com.bros.block.R.id.tvResultPending);
        this.L = this.tvResultPending;
        this.bottomNav = LayoutBottomNavBinding.bind(required(rootView, com.bros.block.R.id.bottomNav));
        this.n = this.bottomNav;
        this.resultCard = required(rootView, com.bros.block.R.id.resultCard);
        this.B = this.resultCard;
        this.prizeHeader = required(rootView, com.bros.block.R.id.prizeHeader);
        this.s = this.prizeHeader;
        this.rank1Layout = required(rootView, com.bros.block.R.id.rank1Layout);
        this.u = this.rank1Layout;
        this.rank1Label = required(rootView, com.bros.block.R.id.rank1Label);
        this.t = this.rank1Label;
        this.userImage1 = required(rootView, com.bros.block.R.id.userImage1);
        this.M = this.userImage1;
        this.userName1 = required(rootView, com.bros.block.R.id.userName1);
        this.Q = this.userName1;
        this.score1 = required(rootView, com.bros.block.R.id.score1);
        this.C = this.score1;
        this.prize1 = required(rootView, com.bros.block.R.id.prize1);
        this.o = this.prize1;
        this.rank2Layout = required(rootView, com.bros.block.R.id.rank2Layout);
        this.w = this.rank2Layout;
        this.rank2Label = required(rootView, com.bros.block.R.id.rank2Label);
        this.v = this.rank2Label;
        this.userImage2 = required(rootView, com.bros.block.R.id.userImage2);
        this.N = this.userImage2;
        this.userName2 = required(rootView, com.bros.block.R.id.userName2);
        this.R = this.userName2;
        this.score2 = required(rootView, com.bros.block.R.id.score2);
        this.D = this.score2;
        this.prize2 = required(rootView, com.bros.block.R.id.prize2);
        this.p = this.prize2;
        this.rank3Layout = required(rootView, com.bros.block.R.id.rank3Layout);
        this.y = this.rank3Layout;
        this.rank3Label = required(rootView, com.bros.block.R.id.rank3Label);
        this.x = this.rank3Label;
        this.userImage3 = required(rootView, com.bros.block.R.id.userImage3);
        this.O = this.userImage3;
        this.userName3 = required(rootView, com.bros.block.R.id.userName3);
        this.S = this.userName3;
        this.score3 = required(rootView, com.bros.block.R.id.score3);
        this.E = this.score3;
        this.prize3 = required(rootView, com.bros.block.R.id.prize3);
        this.q = this.prize3;
        this.rank4Layout = required(rootView, com.bros.block.R.id.rank4Layout);
        this.A = this.rank4Layout;
        this.rank4Label = required(rootView, com.bros.block.R.id.rank4Label);
        this.z = this.rank4Label;
        this.userImage4 = required(rootView, com.bros.block.R.id.userImage4);
        this.P = this.userImage4;
        this.userName4 = required(rootView, com.bros.block.R.id.userName4);
        this.T = this.userName4;
        this.score4 = required(rootView, com.bros.block.R.id.score4);
        this.F = this.score4;
        this.prize4 = required(rootView, com.bros.block.R.id.prize4);
        this.r = this.prize4;
        this.shareSuccessText = required(rootView, com.bros.block.R.id.shareSuccessText);
        this.H = this.shareSuccessText;
        this.llShareIcons = required(rootView, com.bros.block.R.id.llShareIcons);
        this.i = this.llShareIcons;
        this.whatsAppShare = required(rootView, com.bros.block.R.id.whatsAppShare);
        this.Y = this.whatsAppShare;
        this.fbShare = required(rootView, com.bros.block.R.id.fbShare);
        this.g = this.fbShare;
        this.commonShare = required(rootView, com.bros.block.R.id.commonShare);
        this.f = this.commonShare;
        this.btnLobby = required(rootView, com.bros.block.R.id.btn_lobby);
        this.d = this.btnLobby;
        this.lottieConfettiAnimation = required(rootView, com.bros.block.R.id.lottieConfettiAnimation);
        this.j = this.lottieConfettiAnimation;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WinnerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** Same as {@link #inflate(LayoutInflater)}: the name the turbo winner screen calls. */
    @NonNull
    public static WinnerActivityBinding d(@NonNull LayoutInflater inflater) {
        return inflate(inflater);
    }

    @NonNull
    public static WinnerActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(com.bros.block.R.layout.winner_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WinnerActivityBinding bind(@NonNull View rootView) {
        return new WinnerActivityBinding(rootView);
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
