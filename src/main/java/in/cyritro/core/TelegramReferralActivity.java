/*
 * Shows the signed-in user's referral code and lets the user share an invitation. The share button
 * first aims the invitation straight at Telegram, and falls back to the system chooser when
 * nothing handles that. The code is read once in onCreate, and that same value feeds both the
 * label and the share text.
 */
package in.cyritro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.bros.block.R;

import in.cyritro.core.utils.ZupeeApplication;
import unnamed.AnalyticsConfig;

/**
 * Refer friends over Telegram: shows the user's referral code and shares an invitation with it
 * to Telegram (or, without Telegram, to any app that takes text).
 */
public class TelegramReferralActivity extends BaseActivityCompat {
    static final String TELEGRAM_PACKAGE = "org.telegram.messenger";

    @Override
    public int getLayoutId() {
        return R.layout.activity_telegram_referral;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.telegramBackButton).setOnClickListener(v -> finish());
        String code = referralCode();
        TextView codeView = findViewById(R.id.telegramReferralCode);
        codeView.setText(TextUtils.isEmpty(code) ? "-" : code);
        findViewById(R.id.telegramShareButton).setOnClickListener(v -> share(code));
    }

    private String referralCode() {
        AnalyticsConfig user = ((ZupeeApplication) getApplication()).sessionManager;
        // The user details may not have arrived yet; a null code shows "-" and shares the
        // invitation without a code.
        if (user == null || user.getUserDetail() == null) {
            return null;
        }
        return user.getUserDetail().getReferralCode();
    }

    private void share(String code) {
        String text = TextUtils.isEmpty(code)
                ? "Come and play with me!"
                : "Come and play with me! Sign up with my referral code " + code + ".";
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // This copy of the plain send intent is restricted to Telegram's package, while the
        // unrestricted original is kept for the chooser fallback.
        Intent telegram = new Intent(send).setPackage(TELEGRAM_PACKAGE);
        try {
            startActivity(telegram);
        } catch (ActivityNotFoundException e) {
            startActivity(Intent.createChooser(send, "Invite friends"));
        }
    }
}
