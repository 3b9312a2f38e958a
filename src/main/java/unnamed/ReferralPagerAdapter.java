/*
 * Supplies the referral screen's pages to a ViewPager2, one page per title, each a fragment that
 * builds its views in code. Page 0 shows the referral code, a share button and, for each referral
 * step, two reward tables. Every other position lists the referred friends. Both kinds read the
 * user details from the application's session and rebuild on each userDetails-changed local
 * broadcast that arrives while their view exists.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.json.JSONObject;

import java.util.List;

import in.cyritro.core.model.ReferralRewardConfig;
import in.cyritro.core.model.ReferralStep;
import in.cyritro.core.utils.ZupeeApplication;
import kotlin.jvm.functions.Function1;

/**
 * The two pages of the referral screen: "refer & earn" (the user's referral code, a button to
 * share it, and how referring works: its steps and the reward tables of the friend and of the
 * user) and "my referrals" (the friends who joined with the code, and their games). Both draw the
 * user's details (the app's session of the user): the screen asks for them anew when it opens,
 * and the pages redraw when they come ("userDetails-changed").
 */
public class ReferralPagerAdapter extends FragmentStateAdapter {
    private final String[] titles;

    public ReferralPagerAdapter(@NonNull FragmentActivity activity, String[] titles) {
        super(activity);
        this.titles = titles;
        // Sent once per adapter, before any page exists, so each page first draws whatever the
        // session already holds.
        AnalyticsLogger.send(new JSONObject(), "GET_USER_DETAILS");
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position travels in the fragment's arguments, so a page that the framework
        // re-creates keeps it.
        return PageFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // The titles fix the page count. Only position 0 is refer-and-earn, so with three titles,
        // positions 1 and 2 both list referrals.
        return titles.length;
    }

    /** One page of the referral screen. */
    public static class PageFragment extends Fragment {
        static final String ARG_POSITION = "position";
        /** Amounts in the reward tables; a reward the server leaves out shows as a dash. */
        static final Function1<Integer, String> RUPEES = amount -> amount == null ? "-" : "\u20b9" + amount;

        /**
         * The scroll view's content. It is null until onCreateView runs, and render does nothing
         * while it is null.
         */
        private LinearLayout page;
        private final BroadcastReceiver detailsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread, where LocalBroadcastManager delivers broadcasts, so it
                // may touch views directly.
                render();
            }
        };

        static PageFragment newInstance(int position) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = requireContext();
            page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            int pad = RowView.dp(context, 24);
            page.setPadding(pad, pad, pad, pad);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(page);
            // Registered before the first render and unregistered in onDestroyView, so broadcasts
            // redraw only a page whose view exists.
            LocalBroadcastManager.getInstance(context).registerReceiver(detailsReceiver,
                    new IntentFilter("userDetails-changed"));
            render();
            return scroll;
        }

        @Override
        public void onDestroyView() {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(detailsReceiver);
            super.onDestroyView();
        }

        private void render() {
            if (page == null) return;
            // Each render starts from an empty page, so repeated broadcasts replace the content
            // rather than add to it.
            page.removeAllViews();
            AnalyticsConfig.UserDetail user = user();
            AnalyticsConfig.ReferralResponse referral = user != null ? user.getReferralResponse() : null;
            if (requireArguments().getInt(ARG_POSITION) == 0) {
                renderReferAndEarn(user, referral);
            } else {
                renderReferrals(referral);
            }
        }

        /**
         * Without a referral code, only a waiting notice shows. With a code but no referral
         * response, the code and the share button show, without any steps.
         */
        private void renderReferAndEarn(AnalyticsConfig.UserDetail user, AnalyticsConfig.ReferralResponse referral) {
            String code = user != null ? user.getReferralCode() : null;
            if (TextUtils.isEmpty(code)) {
                text("Your referral code appears here once your profile has loaded.", 14);
                return;
            }
            text("Your referral code", 14);
            text(code, 24);
            Button share = new Button(requireContext());
            share.setText("Share");
            // Opens the system chooser with a plain-text message that carries the code.
            share.setOnClickListener(v -> {
                SoundPlayer.playClick();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, "Join me and play! Use my referral code " + code + " when you sign up.");
                startActivity(Intent.createChooser(send, "Share referral code"));
            });
            page.addView(share);
            if (referral == null) return;
            for (ReferralStep step : referral.getSteps()) {
                text(step.getNumber() + ". " + step.getTitle(), 18);
                if (!TextUtils.isEmpty(step.getDescription())) text(step.getDescription(), 14);
                List<ReferralRewardConfig> tiers = step.getRewardConfig();
                // A step without reward tiers shows only its title and description.
                if (tiers == null || tiers.isEmpty()) continue;
                text("Your friend gets", 16);
                row(HEADER);
                // The same tiers fill both tables, and each tier converts itself for either side.
                // RUPEES formats the amounts: 100 becomes the rupee sign followed by 100, and null
                // becomes a dash.
                for (ReferralRewardConfig tier : tiers) row(tier.toRefereeListItem(RUPEES));
                text("You get", 16);
                row(HEADER);
                for (ReferralRewardConfig tier : tiers) row(tier.toReferrerListItem(RUPEES));
            }
        }

        private void renderReferrals(AnalyticsConfig.ReferralResponse referral) {
            // A missing referral response and an empty list both lead to the empty notice.
            List<AnalyticsConfig.Referral> referrals = referral != null ? referral.getReferrals() : null;
            if (referrals == null || referrals.isEmpty()) {
                text("No friend has joined with your code yet.", 14);
                return;
            }
            for (AnalyticsConfig.Referral friend : referrals) {
                // Each friend gets one line; for example, a name with 2 and 5 gives "name: 2 of 5
                // games played".
                text(friend.name + ": " + friend.gamesPlayed + " of " + friend.target + " games played", 16);
            }
        }

        /**
         * Returns null when the application is not ZupeeApplication or has no session. Both
         * renders then show their notice, because no code or referral list is found.
         */
        private AnalyticsConfig.UserDetail user() {
            Context app = requireContext().getApplicationContext();
            AnalyticsConfig session = app instanceof ZupeeApplication ? ((ZupeeApplication) app).sessionManager : null;
            return session != null ? session.getUserDetail() : null;
        }

        private TextView text(String value, int sp) {
            TextView view = new TextView(requireContext());
            view.setText(value);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            // A top padding of 4 dp separates consecutive lines.
            view.setPadding(0, RowView.dp(requireContext(), 4), 0, 0);
            page.addView(view);
            return view;
        }

        /** A row of a reward table: three columns, the header's in bold. */
        private void row(ListItem item) {
            // Each cell has zero width and weight 1, so the three columns split the row's width
            // equally.
            LinearLayout row = new LinearLayout(requireContext());
            for (String column : new String[]{item.getFirstColumnText(), item.getSecondColumnText(), item.getThirdColumnText()}) {
                TextView cell = new TextView(requireContext());
                cell.setText(column);
                if (item.isHeader()) cell.setTypeface(null, android.graphics.Typeface.BOLD);
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            page.addView(row);
        }

        /** The header row of the reward tables. */
        static final ListItem HEADER = new ListItem() {
            @Override
            public String getFirstColumnText() {
                return "Friend's first deposit";
            }

            @Override
            public String getSecondColumnText() {
                return "Added";
            }

            @Override
            public String getThirdColumnText() {
                return "Unlocked";
            }

            // The same header heads both tables; returning true here makes row draw its cells in
            // bold.
            @Override
            public boolean isHeader() {
                return true;
            }
        };
    }
}
