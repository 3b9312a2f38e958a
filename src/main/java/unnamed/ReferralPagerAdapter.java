package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import in.cyritro.core.utils.ZupeeApplication;

/**
 * The two pages of the referral screen: "refer & earn" (the user's referral code and a button to
 * share it) and "my referrals" (no list source yet: the page says so).
 */
public class ReferralPagerAdapter extends FragmentStateAdapter {
    private final String[] titles;

    public ReferralPagerAdapter(@NonNull FragmentActivity activity, String[] titles) {
        super(activity);
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return PageFragment.newInstance(position, titles[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /** One page of the referral screen. */
    public static class PageFragment extends Fragment {
        static final String ARG_POSITION = "position";
        static final String ARG_TITLE = "title";

        static PageFragment newInstance(int position, String title) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            args.putString(ARG_TITLE, title);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = requireContext();
            Bundle args = requireArguments();
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = RowView.dp(context, 24);
            page.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setText(args.getString(ARG_TITLE));
            page.addView(title);
            TextView body = new TextView(context);
            body.setPadding(0, pad / 2, 0, pad / 2);
            page.addView(body);
            if (args.getInt(ARG_POSITION) == 0) {
                String code = referralCode(context);
                if (TextUtils.isEmpty(code)) {
                    body.setText("Your referral code appears here once your profile has loaded.");
                } else {
                    body.setText("Your referral code: " + code);
                    Button share = new Button(context);
                    share.setText("Share");
                    share.setOnClickListener(v -> {
                        SoundPlayer.playClick();
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_TEXT, "Join me and play! Use my referral code " + code + " when you sign up.");
                        startActivity(Intent.createChooser(send, "Share referral code"));
                    });
                    page.addView(share);
                }
            } else {
                body.setText("The list of your referrals is not available yet.");
            }
            return page;
        }

        private static String referralCode(Context context) {
            Context app = context.getApplicationContext();
            if (!(app instanceof ZupeeApplication)) return null;
            AnalyticsConfig session = ((ZupeeApplication) app).sessionManager;
            if (session == null || session.getUserDetail() == null) return null;
            return session.getUserDetail().getReferralCode();
        }
    }
}
