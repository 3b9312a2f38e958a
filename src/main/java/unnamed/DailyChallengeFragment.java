/*
 * Builds the challenge card in code, then fills it whenever ChallengeManager.dailyChallenges emits
 * a success. Each update rewrites the texts and resets the action button before setting it up for
 * the challenge's state. Clicks look up the host activity at click time and pass it the challenge
 * id or the category code that the click handler holds. Other kinds of resource are ignored, so
 * the card keeps showing the last challenge it received.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.cyritro.core.model.ChallengeState;

/**
 * The daily challenge: its title, description, rounds played of the rounds to play and the one
 * action its state allows (join; play now; claim the reward). It follows ChallengeManager's
 * daily-challenge LiveData and sends the actions to its host (a ChallengeActionListener).
 */
public class DailyChallengeFragment extends Fragment {
    /**
     * A static holder named Companion, so callers can write
     * DailyChallengeFragment.Companion.newInstance(); it takes no arguments and gives a fresh
     * fragment.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public DailyChallengeFragment newInstance() {
            return new DailyChallengeFragment();
        }
    }

    /**
     * These views are created in onCreateView and replaced each time the view is recreated; show
     * writes only to the current ones.
     */
    private TextView titleView;
    private TextView descriptionView;
    private TextView progressView;
    private Button actionButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context c = inflater.getContext();
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(c);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        descriptionView = new TextView(c);
        descriptionView.setTextColor(Color.LTGRAY);
        descriptionView.setPadding(0, pad / 2, 0, pad / 2);
        progressView = new TextView(c);
        progressView.setTextColor(Color.WHITE);
        actionButton = new Button(c);
        root.addView(titleView);
        root.addView(descriptionView);
        root.addView(progressView);
        root.addView(actionButton);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle owner stops updates once the view is destroyed, so
        // show never touches views from an earlier view instance.
        ChallengeManager.dailyChallenges.observe(getViewLifecycleOwner(), resource -> {
            if (resource instanceof Resource.Success) {
                // The success data is cast to DailyChallenge; a success holding null reaches show
                // and is ignored there.
                show((DailyChallenge) ((Resource.Success<?>) resource).getData());
            }
        });
    }

    /**
     * Resolved on each click, not cached: this is null when the fragment is detached or the
     * activity does not implement ChallengeActionListener, and the click then does nothing.
     */
    private ChallengeActionListener host() {
        return getActivity() instanceof ChallengeActionListener ? (ChallengeActionListener) getActivity() : null;
    }

    private void show(DailyChallenge challenge) {
        if (challenge == null) {
            return;
        }
        titleView.setText(challenge.getTitle());
        descriptionView.setText(challenge.getDescription());
        // For example, 2 completed of 5 total rounds shows "Rounds: 2/5".
        progressView.setText("Rounds: " + challenge.getCompletedRounds() + "/" + challenge.getTotalRounds());
        ChallengeState state = challenge.getStatus();
        // The same button is reused for every update, so the enabled flag and click listener are
        // reset first. Otherwise a button disabled for a claimed challenge, or an old listener,
        // would carry over to the next state.
        actionButton.setEnabled(true);
        actionButton.setOnClickListener(null);
        if (state == ChallengeState.NOT_JOINED) {
            actionButton.setText("Join");
            // The lambda captures this challenge, so a tap sends the id of the challenge shown
            // when the state was set.
            actionButton.setOnClickListener(v -> {
                ChallengeActionListener h = host();
                if (h != null) h.onJoinChallenge(challenge.get_id());
            });
        } else if (state == ChallengeState.JOINED) {
            actionButton.setText("Play now");
            actionButton.setOnClickListener(v -> {
                ChallengeActionListener h = host();
                if (h != null) h.onPlayNow(challenge.getCategoryCode());
            });
        } else if (state == ChallengeState.COMPLETED) {
            actionButton.setText("Claim reward");
            actionButton.setOnClickListener(v -> {
                ChallengeActionListener h = host();
                if (h != null) h.onClaimReward(challenge.get_id());
            });
        } else if (state == ChallengeState.CLAIMED) {
            actionButton.setText("Reward claimed");
            actionButton.setEnabled(false);
        } else if (state == ChallengeState.NOT_STARTED) {
            actionButton.setText("Starts soon");
            actionButton.setEnabled(false);
        } else {
            actionButton.setText("Challenge ended");
            actionButton.setEnabled(false);
        }
    }
}
