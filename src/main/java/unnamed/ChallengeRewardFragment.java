/*
 * The fragment takes no arguments. onCreateView builds its views in code and reads the cached
 * daily challenge from ChallengeManager once, so both the reward text and the id sent on Claim
 * come from that snapshot, and later LiveData updates do not change them.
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

/**
 * Shown once when the daily challenge is completed: the reward it gives and a button that claims
 * it through the host (a ChallengeActionListener).
 */
public class ChallengeRewardFragment extends Fragment {
    /**
     * newInstance returns a plain fragment with no arguments set.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public ChallengeRewardFragment newInstance() {
            return new ChallengeRewardFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context c = inflater.getContext();
        // 16 dp of padding at screen density, e.g. 32 px at 2.0, goes around the card and above
        // and below the reward text.
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView heading = new TextView(c);
        heading.setTextSize(22);
        heading.setTextColor(Color.WHITE);
        heading.setText("Challenge completed!");
        TextView rewardView = new TextView(c);
        rewardView.setTextColor(Color.WHITE);
        rewardView.setPadding(0, pad, 0, pad);
        Button claim = new Button(c);
        claim.setText("Claim reward");
        root.addView(heading);
        root.addView(rewardView);
        root.addView(claim);

        // Only a Resource.Success carries a challenge; any other state, or no value yet, leaves
        // challenge null.
        Resource<DailyChallenge> value = ChallengeManager.dailyChallenges.getValue();
        DailyChallenge challenge = value instanceof Resource.Success
                ? (DailyChallenge) ((Resource.Success<?>) value).getData() : null;
        // Without a bonus amount, the reward line stays blank while the heading and button still
        // show.
        if (challenge != null && challenge.getRewardInfo() != null && challenge.getRewardInfo().getBonusAmount() != null) {
            rewardView.setText("Bonus: ₹" + challenge.getRewardInfo().getBonusAmount());
        }
        claim.setOnClickListener(v -> {
            // The claim goes to the hosting activity only if it implements ChallengeActionListener
            // and a challenge was loaded; otherwise the tap does nothing.
            if (challenge != null && getActivity() instanceof ChallengeActionListener) {
                ((ChallengeActionListener) getActivity()).onClaimReward(challenge.get_id());
            }
        });
        return root;
    }
}
