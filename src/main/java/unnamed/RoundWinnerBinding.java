/*
 * Binds the round_winner layout to typed fields. A static inflate or bind call passes the root
 * view to the private constructor, which looks up every child by id through required and wraps the
 * nested win-loss block in its own binding. The Group fields let a caller show or hide sets of
 * views at once. Any missing id stops binding with an exception naming that id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;
import in.cyritro.core.utils.customviews.customCountdownView.CountdownView;

/**
 * View binding of {@code round_winner}: the result of a round of a multi-round tournament
 * (RoundWinnerActivity): ranks, round progress, time to the next round, last winner, play online.
 */
public final class RoundWinnerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView topHeading;

    @NonNull
    public final TextView topSubHeading;

    @NonNull
    public final TextView prizeHeader;

    @NonNull
    public final TextView scoreHeader;

    /**
     * Rank rows 1 to 4 repeat the same six fields, numbered by row: the row layout, rank text,
     * user image, name, score and prize.
     */
    @NonNull
    public final LinearLayout rank1Layout;

    @NonNull
    public final TextView rank1;

    @NonNull
    public final ImageView user1;

    @NonNull
    public final TextView userName1;

    @NonNull
    public final TextView score1;

    @NonNull
    public final TextView prize1;

    @NonNull
    public final LinearLayout rank2Layout;

    @NonNull
    public final TextView rank2;

    @NonNull
    public final ImageView user2;

    @NonNull
    public final TextView userName2;

    @NonNull
    public final TextView score2;

    @NonNull
    public final TextView prize2;

    @NonNull
    public final LinearLayout rank3Layout;

    @NonNull
    public final TextView rank3;

    @NonNull
    public final ImageView user3;

    @NonNull
    public final TextView userName3;

    @NonNull
    public final TextView score3;

    @NonNull
    public final TextView prize3;

    @NonNull
    public final LinearLayout rank4Layout;

    @NonNull
    public final TextView rank4;

    @NonNull
    public final ImageView user4;

    @NonNull
    public final TextView userName4;

    @NonNull
    public final TextView score4;

    @NonNull
    public final TextView prize4;

    /**
     * A nested binding rather than a view, so the included block's own fields are reached through
     * it and not through this class.
     */
    @NonNull
    public final WinLossDescriptionBinding winLossDescription;

    @NonNull
    public final TextView roundProgressTitle;

    @NonNull
    public final ProgressBar roundProgressBar;

    @NonNull
    public final ImageView runnerImage;

    @NonNull
    public final TextView nextRoundStartTitle;

    @NonNull
    public final ImageView timerIcon;

    /**
     * A custom countdown view from the in.cyritro.core package; it is looked up like the others,
     * so the layout must hold that class or a subclass under this id.
     */
    @NonNull
    public final CountdownView countdownView;

    @NonNull
    public final TextView roundLostTitle;

    @NonNull
    public final TextView lastWinnerHeader;

    @NonNull
    public final ImageView lastWinnerPic;

    @NonNull
    public final TextView lastWinnerSubText;

    @NonNull
    public final Button playOnlineButton;

    /**
     * Group fields hold no views of their own; in a ConstraintLayout, setting a Group's visibility
     * applies it to every view it references, so each one can toggle a set of views together
     * without touching them one by one.
     */
    @NonNull
    public final Group rank1LayoutGroup;

    @NonNull
    public final Group rank2LayoutGroup;

    @NonNull
    public final Group rank3LayoutGroup;

    @NonNull
    public final Group rank4LayoutGroup;

    @NonNull
    public final Group winnerGroup;

    @NonNull
    public final Group roundLostGroup;

    @NonNull
    public final Group lastWinnerGroup;

    /**
     * Lookups run in field order and the first missing id aborts the constructor, so a partly
     * built binding never reaches the caller.
     */
    private RoundWinnerBinding(@NonNull View rootView) {
        this.rootView = (ConstraintLayout) rootView;
        this.topHeading = required(rootView, R.id.topHeading);
        this.topSubHeading = required(rootView, R.id.topSubHeading);
        this.prizeHeader = required(rootView, R.id.prizeHeader);
        this.scoreHeader = required(rootView, R.id.scoreHeader);
        this.rank1Layout = required(rootView, R.id.rank1Layout);
        this.rank1 = required(rootView, R.id.rank1);
        this.user1 = required(rootView, R.id.user1);
        this.userName1 = required(rootView, R.id.userName1);
        this.score1 = required(rootView, R.id.score1);
        this.prize1 = required(rootView, R.id.prize1);
        this.rank2Layout = required(rootView, R.id.rank2Layout);
        this.rank2 = required(rootView, R.id.rank2);
        this.user2 = required(rootView, R.id.user2);
        this.userName2 = required(rootView, R.id.userName2);
        this.score2 = required(rootView, R.id.score2);
        this.prize2 = required(rootView, R.id.prize2);
        this.rank3Layout = required(rootView, R.id.rank3Layout);
        this.rank3 = required(rootView, R.id.rank3);
        this.user3 = required(rootView, R.id.user3);
        this.userName3 = required(rootView, R.id.userName3);
        this.score3 = required(rootView, R.id.score3);
        this.prize3 = required(rootView, R.id.prize3);
        this.rank4Layout = required(rootView, R.id.rank4Layout);
        this.rank4 = required(rootView, R.id.rank4);
        this.user4 = required(rootView, R.id.user4);
        this.userName4 = required(rootView, R.id.userName4);
        this.score4 = required(rootView, R.id.score4);
        this.prize4 = required(rootView, R.id.prize4);
        // The view with this id is passed to WinLossDescriptionBinding.bind, so the include's root
        // must carry the id.
        this.winLossDescription = WinLossDescriptionBinding.bind(required(rootView, R.id.winLossDescription));
        this.roundProgressTitle = required(rootView, R.id.roundProgressTitle);
        this.roundProgressBar = required(rootView, R.id.roundProgressBar);
        this.runnerImage = required(rootView, R.id.runnerImage);
        this.nextRoundStartTitle = required(rootView, R.id.nextRoundStartTitle);
        this.timerIcon = required(rootView, R.id.timerIcon);
        // The generic result is cast to CountdownView at this assignment; a plain view under that
        // id would throw ClassCastException here.
        this.countdownView = required(rootView, R.id.countdownView);
        this.roundLostTitle = required(rootView, R.id.roundLostTitle);
        this.lastWinnerHeader = required(rootView, R.id.lastWinnerHeader);
        this.lastWinnerPic = required(rootView, R.id.lastWinnerPic);
        this.lastWinnerSubText = required(rootView, R.id.lastWinnerSubText);
        this.playOnlineButton = required(rootView, R.id.playOnlineButton);
        this.rank1LayoutGroup = required(rootView, R.id.rank1LayoutGroup);
        this.rank2LayoutGroup = required(rootView, R.id.rank2LayoutGroup);
        this.rank3LayoutGroup = required(rootView, R.id.rank3LayoutGroup);
        this.rank4LayoutGroup = required(rootView, R.id.rank4LayoutGroup);
        this.winnerGroup = required(rootView, R.id.winnerGroup);
        this.roundLostGroup = required(rootView, R.id.roundLostGroup);
        this.lastWinnerGroup = required(rootView, R.id.lastWinnerGroup);
    }

    /**
     * Returns the same root passed to bind or inflate, cast once in the constructor.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout attributes do not become layout params until
     * the caller adds it to a container.
     */
    @NonNull
    public static RoundWinnerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RoundWinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the round layout's own root, not the parent, yet
        // still takes layout params from the parent when there is one; the manual addView then
        // attaches it.
        View root = inflater.inflate(R.layout.round_winner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoundWinnerBinding bind(@NonNull View rootView) {
        return new RoundWinnerBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        // findViewById searches the root and all of its descendants, and can match the root
        // itself.
        View view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName gives the full package:type/entry name, so the message points at the
            // exact layout id that is missing.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Unchecked here: the real type check is the cast inserted where the caller assigns the
        // result.
        return (T) view;
    }
}
