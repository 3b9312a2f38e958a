/*
 * Builds each card's views in code and binds them from the list given at construction, which the
 * adapter never changes. Binding picks the progress text and whether a button shows; a tap decides
 * at click time whether the lobby's Listener or GenericCTAHandler handles the card's action.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import in.cyritro.core.utils.GenericCTAHandler;

/**
 * The row of referral / challenge cards of the tournament lobby: heading, sub-heading, progress
 * (or footer while nothing is done yet) and a call-to-action button. PLAY_ONLINE collapses the
 * lobby's app bar to show the tournaments, ADD_MONEY opens the deposit screen (through the
 * Listener, i.e. the lobby); any other action goes to GenericCTAHandler.
 */
public class BannersAdapter extends RecyclerView.Adapter<BannersAdapter.CardHolder> {
    /** What the lobby does for the cards' own actions. */
    public interface Listener {
        void collapseAppBar();

        void openDeposit();
    }

    private final Context context;
    private final List<BannerResponse.Card> cards;
    private final Listener listener;

    public BannersAdapter(Context context, List<BannerResponse.Card> cards, Listener listener) {
        this.context = context;
        // The caller's list itself is kept, not a copy, so the item count follows it; a null list
        // becomes an empty one and gives zero cards.
        this.cards = cards != null ? cards : new ArrayList<>();
        this.listener = listener;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        // Sizes are dp times screen density: at 2.0 the padding is 24 px and the 260 dp card is
        // 520 px wide, its height wrapping the four views.
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        LinearLayout card = new LinearLayout(c);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, pad);
        card.setBackgroundColor(Color.rgb(43, 47, 91));
        card.setLayoutParams(new RecyclerView.LayoutParams((int) (260 * c.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView heading = new TextView(c);
        heading.setTextSize(16);
        heading.setTextColor(Color.WHITE);
        TextView subHeading = new TextView(c);
        subHeading.setTextColor(Color.LTGRAY);
        TextView progress = new TextView(c);
        progress.setTextColor(Color.WHITE);
        Button cta = new Button(c);
        // The add order sets the vertical order on the card: heading, sub-heading, progress,
        // button.
        card.addView(heading);
        card.addView(subHeading);
        card.addView(progress);
        card.addView(cta);
        return new CardHolder(card, heading, subHeading, progress, cta);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        BannerResponse.Card card = cards.get(position);
        holder.heading.setText(card.getHeading());
        holder.subHeading.setText(card.getSubHeading());
        // The footer replaces the count only while the metric is 0 and a footer exists; otherwise
        // the count shows, e.g. metric 3 and target 5 give "3/5", and metric 0 with an empty
        // footer gives "0/5".
        if (card.getCurrentMetric() == 0 && !TextUtils.isEmpty(card.getFooterText())) {
            holder.progress.setText(card.getFooterText());
        } else {
            holder.progress.setText(card.getCurrentMetric() + "/" + card.getTarget());
        }
        // The button shows only when the card has both a label and a GenericCTA; if either is
        // missing, it is hidden.
        if (!TextUtils.isEmpty(card.getCtaText()) && card.getGenericCTA() != null) {
            holder.cta.setVisibility(View.VISIBLE);
            holder.cta.setText(card.getCtaText());
            holder.cta.setOnClickListener(v -> {
                // The action is read when tapped; PLAY_ONLINE and ADD_MONEY are matched by enum
                // name and go to the lobby, and any other value gets a new GenericCTAHandler for
                // this card.
                String value = card.getGenericCTA().getValue();
                if (GenericCTAHandler.ScreenNames.PLAY_ONLINE.name().equals(value)) {
                    listener.collapseAppBar();
                } else if (GenericCTAHandler.ScreenNames.ADD_MONEY.name().equals(value)) {
                    listener.openDeposit();
                } else {
                    new GenericCTAHandler(context, card.getGenericCTA()).handleCta();
                }
            });
        } else {
            holder.cta.setVisibility(View.GONE);
            // Holders are recycled, so the listener is cleared to keep the holder from holding the
            // previous card's click handler.
            holder.cta.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Keeps the four views made in onCreateViewHolder so binding sets them directly.
     */
    static final class CardHolder extends RecyclerView.ViewHolder {
        final TextView heading;
        final TextView subHeading;
        final TextView progress;
        final Button cta;

        CardHolder(View itemView, TextView heading, TextView subHeading, TextView progress, Button cta) {
            super(itemView);
            this.heading = heading;
            this.subHeading = subHeading;
            this.progress = progress;
            this.cta = cta;
        }
    }
}
