package unnamed;

import android.view.View;
import android.widget.TextView;

import com.bros.block.R;

/**
 * The views of the lobby's referral progress card (the included layout R.id.referralSingleCard):
 * the card itself, its heading, sub-heading, progress and footer texts and its button.
 */
public final class ReferralSingleCard {
    public final View container;
    public final TextView headingText;
    public final TextView subHeadingText;
    public final TextView progressText;
    public final TextView footerText;
    public final TextView ctaButton;

    private ReferralSingleCard(View container) {
        this.container = container;
        headingText = container.findViewById(R.id.headingText);
        subHeadingText = container.findViewById(R.id.subHeadingText);
        progressText = container.findViewById(R.id.progressText);
        footerText = container.findViewById(R.id.footerText);
        ctaButton = container.findViewById(R.id.ctaButton);
    }

    public static ReferralSingleCard bind(View card) {
        if (card == null) throw new NullPointerException("no referral card view");
        return new ReferralSingleCard(card);
    }
}
