/*
 * The items list belongs to the lobby and is used as given, not copied. Each item's class picks
 * its row type, and any class other than MTT or banner gets the tournament row. From attach to
 * detach, a main-looper ticker runs every second. When a start time falls between the previous
 * tick and now, it calls onRefresh. Otherwise it notifies every row with a "tick" payload. Since
 * only the plain onBindViewHolder is overridden, RecyclerView rebinds those rows fully, which
 * redraws the countdowns. Binding the last row while hasMore is set posts a single onReload.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import in.cyritro.core.utils.Constants;

/**
 * The lobby's list: tournaments (classic and CG), multi-table tournaments and promo banners
 * mixed in items. A tournament row shows its name, entry fee, seats, registrations and when it
 * starts (counting down in its last hour), and its prize pool, which opens the split. While the
 * list shows, a tournament passing its start time asks the lobby to refresh the list; reaching
 * the end while hasMore asks it to load again.
 */
public class TournamentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The lobby's side of the list. */
    public interface Callback {
        /** A listed tournament started: the list is to be rebuilt. */
        void onRefresh();

        /** The end of the list was reached and more may come: load the tournaments again. */
        void onReload();

        void onTournamentClicked(Tournament tournament);

        void onMttClicked(MttTournament tournament);

        /**
         * Players and entryFee are the row's own values. The fee is passed as 0 when the
         * tournament has none.
         */
        void onPrizePoolClicked(Map<String, Map<String, Float>> prizePot, int players, int entryFee, String description);
    }

    private static final int TYPE_TOURNAMENT = 0;
    private static final int TYPE_MTT = 1;
    private static final int TYPE_BANNER = 2;
    /**
     * Below this many milliseconds left, startText shows a minutes:seconds countdown instead of a
     * clock time.
     */
    private static final long HOUR_MS = 3_600_000L;

    private final Activity activity;
    private final Callback callback;
    /**
     * Bound to the main looper, so ticks and the posted onReload run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so that removeCallbacks in attach and detach finds the pending
     * tick.
     */
    private final Runnable tick = this::tick;
    /**
     * Public and possibly null; getItemCount treats null as an empty list.
     */
    public List<Object> items;
    /**
     * Set by the lobby. It is cleared here before onReload is posted, so rebinding the last row
     * does not ask again.
     */
    public boolean hasMore;
    private Constants.GAME_NAME gameName;
    private RecyclerView recycler;
    /**
     * Time of the previous tick, or of the attach. It stays 0 before the first attach, and tick
     * then skips the start check.
     */
    private long lastTick;

    public TournamentAdapter(Activity activity, List<Object> items, Callback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    public void setGameName(Constants.GAME_NAME gameName) {
        this.gameName = gameName;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof MttTournament) return TYPE_MTT;
        if (item instanceof TournamentBanner) return TYPE_BANNER;
        return TYPE_TOURNAMENT;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Banners get a plain holder around an ImageView. Every other type uses TournamentHolder,
        // which the MTT and tournament binds cast to.
        if (viewType == TYPE_BANNER) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = RowView.dp(activity, 8);
            image.setPadding(pad, pad, pad, pad);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }
        return new TournamentHolder(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof TournamentBanner) {
            String url = ((TournamentBanner) item).getImageUrl();
            ImageView image = (ImageView) holder.itemView;
            if (url != null && !url.isEmpty()) {
                Glide.with(image).load(url).into(image);
            } else {
                // Clears the image so a recycled banner view does not keep an earlier picture.
                image.setImageDrawable(null);
            }
        } else if (item instanceof MttTournament) {
            bindMtt((TournamentHolder) holder, (MttTournament) item);
        } else if (item instanceof Tournament) {
            bindTournament((TournamentHolder) holder, (Tournament) item);
        }
        // The callback is posted rather than called directly. It then runs after this bind pass,
        // outside layout, where the lobby can change the list.
        if (position == getItemCount() - 1 && hasMore) {
            hasMore = false;
            handler.post(callback::onReload);
        }
    }

    private void bindTournament(TournamentHolder holder, Tournament t) {
        holder.row.title.setText(t.getName());
        // A missing fee is treated as 0, which entryText shows as "Free".
        int fee = t.getEntryFee() == null ? 0 : t.getEntryFee();
        // The end text has two lines: the fee, and the action from the registration state.
        holder.row.end.setText(entryText(fee) + "\n" + stateText(t.getRegistrationStatus(), t.isJoinable()));
        holder.row.subtitle.setText(startText(t.getStartTime()) + " \u00B7 "
                + (t.getNumRegistrations() == null ? 0 : t.getNumRegistrations()) + " registered \u00B7 "
                + t.getMaxNumberOfPlayers() + " players");
        holder.row.setOnClickListener(v -> callback.onTournamentClicked(t));
        bindPrize(holder, t.getPrizePot(), t.getMaxNumberOfPlayers(), fee, t.getDescription());
    }

    private void bindMtt(TournamentHolder holder, MttTournament t) {
        holder.row.title.setText(t.getName() != null ? t.getName() : "Multi-table tournament");
        int fee = t.getEntryFee() == null ? 0 : t.getEntryFee();
        holder.row.end.setText(entryText(fee) + "\n" + stateText(t.getRegistrationStatus(), t.isJoinable()));
        holder.row.subtitle.setText(startText(t.getTournamentStartTime()) + " \u00B7 "
                + (t.getNumRegistrations() == null ? 0 : t.getNumRegistrations()) + " registered \u00B7 up to "
                + t.getMaxParticipants() + " players");
        holder.row.setOnClickListener(v -> callback.onMttClicked(t));
        bindPrize(holder, t.getPrizePot(), t.getMaxParticipants(), fee, t.getDescription());
    }

    private void bindPrize(TournamentHolder holder, Map<String, Map<String, Float>> prizePot, int players, int fee, String description) {
        // Hiding the link also drops its listener, so a recycled holder cannot open the previous
        // tournament's prize split.
        if (prizePot == null || prizePot.isEmpty()) {
            holder.prize.setVisibility(View.GONE);
            holder.prize.setOnClickListener(null);
            return;
        }
        holder.prize.setVisibility(View.VISIBLE);
        holder.prize.setText("Prize pool \u203A");
        holder.prize.setOnClickListener(v -> callback.onPrizePoolClicked(prizePot, players, fee, description));
    }

    private static String entryText(int fee) {
        return fee == 0 ? "Free" : "\u20B9" + fee;
    }

    private static String stateText(String registrationStatus, boolean joinable) {
        // With no registration status the action is "Register". Once registered, it is "Join"
        // while joinable and "Registered" otherwise.
        if (registrationStatus == null || registrationStatus.isEmpty()) return "Register";
        return joinable ? "Join" : "Registered";
    }

    private static String startText(Long startTime) {
        if (startTime == null) return "";
        // For example, 90 000 ms left gives 90 seconds and "Starts in 01:30", and 3 599 000 ms
        // gives "59:59". From an hour on, the start is shown as a short time in the device's
        // locale.
        long left = startTime - TimeUtils.now();
        if (left <= 0) return "Started";
        if (left < HOUR_MS) {
            long seconds = left / 1000;
            return String.format(Locale.US, "Starts in %02d:%02d", seconds / 60, seconds % 60);
        }
        return "Starts " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(startTime));
    }

    /** Once a second: redraw the countdowns, and ask for a refresh when a tournament has started. */
    private void tick() {
        long now = TimeUtils.now();
        boolean started = false;
        // A start counts only inside the window (lastTick, now], so each start triggers at most
        // one refresh. For example, with lastTick 10 000 and now 11 000, a start of 10 500
        // triggers. A start equal to 10 000 fell in the previous window.
        if (items != null && lastTick > 0) {
            for (Object item : items) {
                Long start = item instanceof Tournament ? ((Tournament) item).getStartTime()
                        : item instanceof MttTournament ? Long.valueOf(((MttTournament) item).getTournamentStartTime()) : null;
                if (start != null && start > lastTick && start <= now) {
                    started = true;
                    break;
                }
            }
        }
        lastTick = now;
        // A refresh replaces the redraw for this tick, since the lobby will rebuild the list
        // anyway.
        if (started) {
            callback.onRefresh();
        } else if (recycler != null && !recycler.isComputingLayout()) {
            notifyItemRangeChanged(0, getItemCount(), "tick");
        }
        // The tick always schedules the next one, so the loop runs until detach removes it.
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recycler = recyclerView;
        // Starting the window at attach time means tournaments that started while the list was
        // away do not trigger a refresh.
        lastTick = TimeUtils.now();
        // Removes any pending tick first, so attaching again does not start a second loop.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Stops the loop, which would otherwise keep reposting through the handler after the list
        // is gone.
        handler.removeCallbacks(tick);
        recycler = null;
    }

    /** A tournament row with its prize-pool link under it. */
    static final class TournamentHolder extends RecyclerView.ViewHolder {
        final RowView row;
        final TextView prize;

        TournamentHolder(Activity activity) {
            super(new LinearLayout(activity));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row = new RowView(activity);
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            prize = new TextView(activity);
            int pad = RowView.dp(activity, 16);
            // With 16 dp side padding, the bottom padding is half of it, 8 dp.
            prize.setPadding(pad, 0, pad, pad / 2);
            layout.addView(prize);
        }
    }
}
