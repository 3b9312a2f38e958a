/*
 * Shows a player's profile screen: name, win, loss and played counts, avatar and coin balance,
 * plus referral, KYC, bank and UPI sections for the signed-in non-guest user. Profile JSON comes
 * either from the "data" intent extra at launch or, when that is empty, later through handler
 * message 1004; both paths end in populateProfile. handleMessage turns numeric message codes into
 * dialog changes, avatar selection, referral results and stored user details. The account sections
 * read the application's sessionManager and are redrawn by refreshViews on resume and whenever a
 * "userDetails-changed" local broadcast arrives while the screen is resumed. handleMessage sends
 * that broadcast itself after storing new details.
 */
package in.cyritro.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bros.block.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonIOException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.helpdesk.TicketsListActivity;
import in.cyritro.core.utils.ZupeeApplication;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.AnalyticsConfig;
import unnamed.AnalyticsManager;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import unnamed.TimeUtils;
import unnamed.BankDetails;
import unnamed.UserSession2;
import unnamed.ImageLoader2;
import unnamed.KycStatus;
import unnamed.SoundPlayer;
import unnamed.KycStatusSheet;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import unnamed.KycNavigator;
import io.branch.referral.util.BranchEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.AnalyticsLogger;

@Instrumented
public class BaseProfileActivity extends BaseActivityCompat implements View.OnClickListener, KycNavigator {
    /**
     * Set from the "isFromTable" extra. When true, populateProfile titles the screen with the
     * viewed player's name, hides avatar editing and detaches the coin button's listener, and
     * updateProfileInfo hides the referral section.
     */
    public boolean fromTable = false;
    /**
     * Id of the profile on screen, taken from data._id. It stays null for the signed-in user's own
     * profile until message 1004 supplies it, and onClick treats null as the user's own profile.
     */
    public String profileUid;
    public ImageView profilePic;
    public ImageView editAvatarIcon;
    public TextView userNameView;
    public TextView emailView;
    public TextView phoneView;
    public TextView gamesWonView;
    public TextView gamesLostView;
    public TextView gamesPlayedView;
    public TextInputEditText referralCodeInput;
    public ConstraintLayout referralLayout;
    public String userName;
    public Button magicButton;
    public TextView titleView;
    public ImageView backButton;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, used by onClick to ignore
     * taps less than one second apart.
     */
    public long lastClickTime = 0;
    public ZupeeApplication app;
    /**
     * Static, so it is shared by every instance. setupHandler points it at this screen's handler
     * and onDestroy clears it after dropping pending messages.
     */
    public static Handler activeHandler;
    public LinearLayout kycLayout;
    public LinearLayout bankLayout;
    public TextView verifyKycButton;
    public TextView addBankButton;
    public TextView addUpiButton;
    public ImageView kycVerifiedIcon;
    public ImageView bankVerifiedIcon;
    public ImageView upiVerifiedIcon;
    public TextView upiText;
    public TextView kycStatusText;
    public TextView kycHintText;
    public TextView bankHintText;
    public TextView redeemCodeView;
    public TextInputLayout bankInputLayout;
    public TextInputEditText bankInput;
    public LinearLayout upiLayout;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only redraw the account
     * sections while the screen is in the foreground.
     */
    public BroadcastReceiver userDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshViews();
        }
    };

    public BaseProfileActivity() {
        // Gets the ImageLoader2 singleton when the activity is constructed; the returned value is
        // not kept.
        ImageLoader2.getInstance();
    }

    /**
     * Must run after the base onCreate has inflated the layout, since every lookup here expects
     * its view to exist. Only the avatar, edit icon and coin button route to this class's onClick;
     * the other buttons get their own listeners.
     */
    public final void bindViews() {
        profilePic = findViewById(R.id.ivUserProfilePic);
        editAvatarIcon = findViewById(R.id.icon_edit_avatar);
        profilePic.setOnClickListener(this);
        editAvatarIcon.setOnClickListener(this);

        userNameView = findViewById(R.id.tvUserName);
        userNameView.setSelected(true);
        magicButton = findViewById(R.id.btnMagic);
        magicButton.setOnClickListener(this);
        gamesWonView = findViewById(R.id.tvGameWonValue);
        gamesPlayedView = findViewById(R.id.gamesPlayed);
        gamesLostView = findViewById(R.id.tvGameLostalue);
        phoneView = findViewById(R.id.tvUserPhone);
        emailView = findViewById(R.id.tvUserEmail);
        referralCodeInput = findViewById(R.id.referralCodeTextView);
        redeemCodeView = findViewById(R.id.redeemCodeBtn);
        referralLayout = findViewById(R.id.referralLayout);
        titleView = findViewById(R.id.titleToolbar);
        backButton = findViewById(R.id.backBtn);
        // Back arrow shares onBackPressed, so the "pop_to_dashboard" handling applies to it too.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                onBackPressed();
            }
        });

        // KYC and Bank Section
        kycLayout = findViewById(R.id.user_kyc_layout);
        bankLayout = findViewById(R.id.user_bank_layout);
        kycStatusText = findViewById(R.id.tvUserKYC);
        kycHintText = findViewById(R.id.kyc_hint_text);
        kycVerifiedIcon = findViewById(R.id.icon_kyc_verified);
        verifyKycButton = findViewById(R.id.btnVerifyKyc);
        bankLayout = findViewById(R.id.user_bank_layout);
        bankInputLayout = findViewById(R.id.tiUserBankLyt);
        bankInput = findViewById(R.id.tvUserBank);
        bankHintText = findViewById(R.id.bank_hint_text);
        addBankButton = findViewById(R.id.btnAddBank);
        bankVerifiedIcon = findViewById(R.id.icon_bank_verified);

        upiLayout = findViewById(R.id.user_upi_layout);
        upiText = findViewById(R.id.tvUserUpi);
        addUpiButton = findViewById(R.id.btnAddUpi);
        upiVerifiedIcon = findViewById(R.id.icon_upi_verified);

        // These listeners skip onClick's one-second debounce and open their screens directly.
        verifyKycButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            Intent intent = new Intent(this, KYCActivity.class);
            launchIntent(intent, false);
        });
        addBankButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            Intent intent = new Intent(this, AddBankAccountActivity.class);
            launchIntent(intent, false);
        });
        // Each link in the chain is checked for null, so the sheet can open with a null status
        // when user details have not loaded yet.
        kycVerifiedIcon.setOnClickListener(v -> {
            SoundPlayer.playClick();

            KycStatus kycStatus = null;

            if (app != null &&
                    app.sessionManager != null &&
                    app.sessionManager.getUserDetail() != null) {
                kycStatus = app.sessionManager.getUserDetail().getKycStatus();
            }

            BottomSheetDialogFragment bottomSheet =
                    KycStatusSheet.newInstance(
                            null,
                            false,
                            null,
                            kycStatus,
                            false
                    );

            // show can throw when the fragment manager has already saved its state, for example
            // just after the screen is backgrounded. The failure is logged instead of crashing.
            try {
                bottomSheet.show(
                        getSupportFragmentManager(),
                        "KycStatusBottomSheet"
                );
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        });

    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty "data" extra holds the full profile JSON, so it can be drawn at once.
        // Without it the screen waits for data and shows a progress dialog.
        String profileData = getIntent().getStringExtra("data");
        fromTable = getIntent().getBooleanExtra("isFromTable", false);
        bindViews();
        // Cast of the application context, which this code expects to be the app's own application
        // class; the update methods read sessionManager and analyticsHelper from it.
        app = (ZupeeApplication) getApplicationContext();
        if (TextUtils.isEmpty(profileData)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Payload carries the signed-in user's id; AnalyticsLogger.send hands it off with
                // the tag "MP". The dialog shown just before is dismissed only by handleMessage
                // codes 71, 1025, 2723 or 1004.
                jsonObject.put("uidForProfile", UserSession2.instance.getUserId());
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }

            showProgressDialog(getResources().getString(R.string.please_wait));
            AnalyticsLogger.send(jsonObject, "MP");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(profileData);
                JSONObject data = jsonObject.getJSONObject("data");
                // profileUid must be set before populateProfile, which compares it with the
                // signed-in id to decide on the coin button.
                profileUid = data.getString("_id");
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            populateProfile(profileData);
        }
    }

    /**
     * Clears GameConfigManager's stored state; handleMessage calls this before reloading the
     * avatar for codes 10590 and 1010.
     */
    public final void clearCachedData() {
        GameConfigManager.instance.clear();
    }

    /**
     * Required keys are data.un and data.counters.hw, thp and fc. If any is missing, the
     * JSONException branch closes the screen with a slide-out animation. Chips and Diamonds are
     * optional and default to 0.
     */
    public final void populateProfile(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataJsoObject = jsonObject.getJSONObject("data");
            userName = dataJsoObject.getString("un");
            if (dataJsoObject.has("sp_gift")) {
                String spGift = dataJsoObject.getString("sp_gift");
            }
            String countryFlag = dataJsoObject.optString("countryFlagProfile");
            String country = dataJsoObject.optString("country");
            long coins = 0;
            long diamonds = 0;
            if (dataJsoObject.has("Chips")) {
                coins = dataJsoObject.getLong("Chips");
            }
            if (dataJsoObject.has("Diamonds")) {
                diamonds = dataJsoObject.getLong("Diamonds");
            }
            int won = dataJsoObject.getJSONObject("counters").getInt("hw");
            final int played = dataJsoObject.getJSONObject("counters").getInt("thp");
            // Losses are not sent; they are derived. For example, thp 10 and hw 4 give 6 lost.
            int lost = played - won;
            final int fav_config = dataJsoObject.getJSONObject("counters").getInt("fc");
            // The coin button is shown only on the signed-in user's own profile and only for a
            // non-guest. On any other profile, the edit-avatar icon is hidden as well.
            if(profileUid.contentEquals(UserSession2.instance.getUserId()) && !DeviceUtils.isGuestUser(this)){
                magicButton.setVisibility(View.VISIBLE);
            }else{
                magicButton.setVisibility(View.GONE);
                editAvatarIcon.setVisibility(View.GONE);
            }

            //check for guest user
            if (DeviceUtils.isGuestUser(this)) {
                referralLayout.setVisibility(View.GONE);
                kycLayout.setVisibility(View.GONE);
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.GONE);
            }else {
                referralLayout.setVisibility(View.VISIBLE);
                kycLayout.setVisibility(View.VISIBLE);
                bankLayout.setVisibility(View.VISIBLE);
                upiLayout.setVisibility(View.VISIBLE);
            }
            //profile opened from a game table
            if (fromTable) {
                titleView.setText(String.format(getString(R.string.s_profile), userName));
                editAvatarIcon.setVisibility(View.GONE);
                // On a table-opened profile the button may still be visible, but taps no longer
                // reach onClick.
                magicButton.setOnClickListener(null);
            } else {
                titleView.setText(getString(R.string.my_profile));
            }
            userNameView.setText(userName);
            // Runs before the counters are drawn. It returns early unless this is the user's own
            // non-guest profile.
            updateProfileInfo();
            // Each counter is formatted by NumberFormatter and inserted into a localized string as
            // HTML, then rendered with Html.fromHtml.
            gamesWonView.setText(Html.fromHtml(String.format(getString(R.string.won), "<font color='#fff39d'><b>" + NumberFormatter.format(won) + "<b></font><br/>")));
            gamesPlayedView.setText(Html.fromHtml(String.format(getString(R.string.games_played), "<font color='#fff39d'><b>" + NumberFormatter.format(played) + "<b></font><br/>")));
            gamesLostView.setText(Html.fromHtml(String.format(getString(R.string.lost), "<font color='#fff39d'><b>" + NumberFormatter.format(lost) + "<b></font><br/>")));
            // Guests lose the compound drawables on the won and lost labels; played keeps its
            // drawables.
            if(DeviceUtils.isGuestUser(this)){
                gamesLostView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 , 0);
                gamesWonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 , 0);
            }
            loadProfilePic(profilePic);

        } catch (JSONException e) {
            ErrorLogger.log(e);
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    /**
     * Sends the code under the tag "REDEEM_REFERRAL_CODE" with a "redeeming" dialog. The outcome
     * is handled in handleMessage code 2723, which dismisses the dialog.
     */
    public final void submitReferral(String code) {
        try {
            JSONObject jsObject = new JSONObject();
            jsObject.put("referralCode", code);
            showProgressDialog(getResources().getString(R.string.redeeming));
            AnalyticsLogger.send(jsObject, "REDEEM_REFERRAL_CODE");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Screens opened with "pop_to_dashboard" go to the home intent with
        // FLAG_ACTIVITY_CLEAR_TOP added, rather than back to the previous screen.
        if (getIntent() != null && getIntent().getBooleanExtra("pop_to_dashboard", false)) {
            Intent intent = DeviceUtils.getHomeIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent(intent, true);
            return;
        }
        navigateBack();
    }

    /**
     * Callback from KycNavigator; this screen does nothing when it is invoked.
     */
    @Override
    public void finishCurrentActivity() {
    }

    @Override
    public void onClick(View v) {
        // Debounce: with lastClickTime at 4400 ms, a tap at 5000 ms gives 600 < 1000 and is
        // dropped. Dropped taps do not move lastClickTime, so the one-second window counts from
        // the last accepted tap.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Avatar taps act only on the user's own profile, including while profileUid is still
        // null. They send an empty "AA" payload with a wait dialog, and handleMessage code 1025
        // later opens avatar selection with the reply.
        if ((v == editAvatarIcon || v == profilePic)
                && (profileUid == null || profileUid.contentEquals(UserSession2.instance.getUserId()))) {
            SoundPlayer.playClick();
            showProgressDialog(getString(R.string.please_wait));
            AnalyticsLogger.send(new JSONObject(), "AA");

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", UserSession2.instance.getUserId());
            params.put("packageName", "in.ludo.supremegold");
            params.put("date", new java.util.Date(TimeUtils.now()));
            // Records an avatar-click event with the user id, a fixed package name and the current
            // time from TimeUtils.
            AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().avatarClickEvent, params);
        } else if (v == magicButton) {
            // Repeats the ownership check because the button can still be tapped when the listener
            // was attached before profile data arrived.
            if (profileUid.contentEquals(UserSession2.instance.getUserId())) {
                SoundPlayer.playClick();
                Intent intent = new Intent(this, WalletActivity.class);
                intent.putExtra("initiated_from", "profile_screen");
                launchIntent(intent, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigned on every resume so the update methods called by refreshViews always have it.
        app = (ZupeeApplication) getApplicationContext();
        LocalBroadcastManager.getInstance(this).registerReceiver(userDetailsReceiver, new IntentFilter("userDetails-changed"));
        // Redraws once on resume because broadcasts sent while paused were not received.
        refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDetailsReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activeHandler != null) {
            // Removes every queued message and callback before the static reference is cleared, so
            // nothing is delivered to a destroyed screen.
            activeHandler.removeCallbacksAndMessages(null);
        }
        activeHandler = null;
    }

    @Override
    public boolean handleMessage(Message message) {
        // The base class gets first chance at each message; only messages it does not consume
        // reach the codes below.
        if (super.handleMessage(message)) {
            return true;
        }
        int what = message.what;
        // Order matters here. Codes 70, 71, 1025, 10590 and 1010 are always handled first. Every
        // later code (2723, 2601, 1004, 1055) is forwarded instead whenever
        // GamePlaySuperActivity.gameHandler is set, so this screen acts on those only when no game
        // handler is present. Every branch ends by returning false.
        if (what == 70) {
            try {
                JSONObject object = new JSONObject(message.obj.toString());
                // The payload is JSON whose "message" becomes the dialog text; optString yields an
                // empty string when the key is missing.
                showProgressDialog(object.optString("message"));
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        } else if (what == 71) {
            dismissProgressDialog();
        } else if (what == 1025) {
            dismissProgressDialog();
            Intent intent = new Intent(this, Activity_AvatarSelection.class);
            // Passes the message payload as text in the "data" extra of the avatar selection
            // screen.
            intent.putExtra("data", message.obj.toString());
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, 0);
        } else if (what == 10590) {
            clearCachedData();
            loadProfilePic(profilePic);
        } else if (what == 1010) {
            clearCachedData();
            loadProfilePic(profilePic);
        } else if (GamePlaySuperActivity.gameHandler != null) {
            // while a game screen is running, every other message is passed on to it
            Message message1 = new Message();
            message1.copyFrom(message);
            GamePlaySuperActivity.gameHandler.sendMessage(message1);
        } else if (what == 2723) {
            dismissProgressDialog();
            try {
                // Referral result: success is read from "success", the user-facing text from
                // data.message, and the failure text from "error".
                JsonObject userInfo = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                if (userInfo.get("success").getAsBoolean()) {
                    HashMap<String, Object> redeemParams = new HashMap<>();
                    redeemParams.put("uid", UserSession2.instance.getUserId());
                    // Reads the code from the input box now, not the value that was sent, so the
                    // logged code_used reflects any edits made while waiting.
                    redeemParams.put("code_used", referralCodeInput.getEditableText().toString());
                    redeemParams.put("date", new java.util.Date(TimeUtils.now()));
                    redeemParams.put("packageName", "in.ludo.supremegold");
                    AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().referralRedeemedEvent, redeemParams);

                    new BranchEvent("REFERRAL_SUCCESSFUL").logEvent(this);

                    // After marking the referral as redeemed and hiding the section,
                    // fetchUserDetails asks for fresh user details.
                    UserSession2.instance.setReferralRedeemed(true);
                    Toast.makeText(this, userInfo.get("data").getAsJsonObject().get("message").getAsString(), Toast.LENGTH_LONG).show();
                    referralLayout.setVisibility(View.GONE);
                    fetchUserDetails();
                } else {
                    Toast.makeText(this, userInfo.get("error").getAsString(), Toast.LENGTH_LONG).show();
                }
            } catch (JsonIOException e) {
                ErrorLogger.log(e);
            }
        } else if (what == 2601) {
            try {
                Gson gson = ChallengeManager.gson;
                String json = message.obj.toString();
                // Parses the user details with ChallengeManager's shared Gson; the conditional
                // takes the instrumented fromJson whenever the instance is a Gson.
                AnalyticsConfig userDetails = (AnalyticsConfig) (!(gson instanceof Gson) ? gson.fromJson(json, AnalyticsConfig.class)
                        : GsonInstrumentation.fromJson(gson, json, AnalyticsConfig.class));

                if (userDetails.isSuccess()) {
                    ((ZupeeApplication) getApplicationContext()).sessionManager = userDetails;
                    Intent refreshIntent = new Intent("userDetails-changed");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
                } else {
                    Toast.makeText(this, userDetails.getError(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure, including malformed JSON or a null payload, ends in the same
                // generic error toast.
                Toast.makeText(this, getResources().getString(R.string.my_wallet_error_1), Toast.LENGTH_LONG).show();
            }
        } else if (what == 1004) {
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                JSONObject dataJsoObject = jsonObject.getJSONObject("data");
                // Stores the profile id first so that populateProfile and later updateProfileInfo
                // can recognize the user's own profile.
                profileUid = dataJsoObject.getString("_id");

            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            app = (ZupeeApplication) getApplicationContext();
            populateProfile(message.obj.toString());
        } else if (what == 1055) {
            loadProfilePic(profilePic);
        }
        return false;
    }

    /**
     * Returns early without a KYC status, because the else-if below reads it. A saved bank account
     * takes priority, then a pending KYC disables adding one, and otherwise adding is enabled.
     */
    public void updateBankSection() {
        if(app.sessionManager==null
                ||app.sessionManager.getUserDetail()==null
                ||app.sessionManager.getUserDetail().getKycStatus()==null){
            return;
        }
        BankDetails bankDetails = app.sessionManager.getUserDetail().getBankDetails();

        KycStatus kycStatus = app.sessionManager.getUserDetail().getKycStatus();

        if (bankDetails != null) {
            bankInput.setText(bankDetails.getAccountNumber());
            bankInput.setClickable(false);
            // The hint is "A/C - " plus the bank name, cut to 36 characters with "..." appended.
            // For example, a 40-character label becomes 36 characters plus "...", 39 in all.
            String bankName = "A/C - " + bankDetails.getBankName();
            String bankTrimmedName = bankName;

            if (bankName.length() > 36) {
                bankTrimmedName = bankName.substring(0, 36) + "...";
            }
            bankInputLayout.setHintEnabled(true);
            bankInputLayout.setHint(bankTrimmedName);
            bankVerifiedIcon.setVisibility(View.VISIBLE);
            addBankButton.setVisibility(View.GONE);
        } else if (kycStatus.getStatus().equalsIgnoreCase("PENDING")) {
            // While KYC is pending, the add-bank button stays visible at half opacity and cannot
            // be clicked.
            addBankButton.setVisibility(View.VISIBLE);
            addBankButton.setClickable(false);
            addBankButton.setAlpha(0.5f);
            bankVerifiedIcon.setVisibility(View.GONE);
            bankInput.setText("");
            bankInput.setHint(getResources().getString(R.string.bank_account));
            bankInputLayout.setHint("");
            bankInputLayout.setEnabled(false);
        } else {
            addBankButton.setVisibility(View.VISIBLE);
            addBankButton.setClickable(true);
            addBankButton.setAlpha(1f);
            bankVerifiedIcon.setVisibility(View.GONE);
            bankInput.setText("");
            bankInput.setHint(getResources().getString(R.string.bank_account));
            bankInputLayout.setHint("");
            bankInputLayout.setEnabled(false);
            // Shown only when there is no bank account and KYC is not pending.
            showSetupPrompt();
        }
    }

    public void updateKycSection() {
        try {
            // When analyticsHelper is present with enableKyc false, the whole section is hidden
            // before user details are checked.
            if (app.analyticsHelper != null && !app.analyticsHelper.enableKyc) {
                kycLayout.setVisibility(View.GONE);
                return;
            }

            if(app.sessionManager==null
                    ||app.sessionManager.getUserDetail()==null
                    ||app.sessionManager.getUserDetail().getKycStatus()==null){
                return;
            }

            kycLayout.setVisibility(View.VISIBLE);
            KycStatus kycStatusObject = app.sessionManager.getUserDetail().getKycStatus();
            kycStatusText.setText(kycStatusObject.getKycStatusText());
            // The status is uppercased, so "approved" and "Approved" both match. Values outside
            // the four cases fall to default, which leaves verifyKycButton as it was.
            switch (kycStatusObject.getStatus().toUpperCase()) {
                case "ALLOWED": {
                    // An ALLOWED status shows the verify button only when DeviceUtils.isKycEnabled
                    // agrees; otherwise the section is hidden.
                    if (DeviceUtils.isKycEnabled(app)) {
                        kycLayout.setVisibility(View.VISIBLE);
                        kycLayout.setClickable(true);
                        kycVerifiedIcon.setVisibility(View.GONE);
                        verifyKycButton.setVisibility(View.VISIBLE);
                        kycStatusText.setHint(kycStatusObject.getKycStatusText());
                        kycStatusText.setText("");
                    } else {
                        kycLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case "PENDING": {
                    kycVerifiedIcon.setImageResource(R.drawable.ic_pending_status);
                    kycVerifiedIcon.setVisibility(View.VISIBLE);
                    kycLayout.setVisibility(View.VISIBLE);
                    kycStatusText.setTextColor(getResources().getColor(R.color.blue_300));
                    kycStatusText.setHint(kycStatusObject.getKycStatusText());
                    verifyKycButton.setVisibility(View.GONE);
                    kycLayout.setClickable(false);
                    break;
                }
                case "APPROVED": {
                    kycLayout.setVisibility(View.VISIBLE);
                    kycVerifiedIcon.setImageResource(R.drawable.ic_icon_verified);
                    kycVerifiedIcon.setVisibility(View.VISIBLE);
                    verifyKycButton.setVisibility(View.GONE);
                    kycStatusText.setTextColor(getResources().getColor(R.color.blue_300));
                    kycStatusText.setHint(kycStatusObject.getKycStatusText());
                    kycLayout.setClickable(false);
                    break;
                }
                case "REJECTED": {
                    kycVerifiedIcon.setVisibility(View.GONE);
                    verifyKycButton.setVisibility(View.VISIBLE);
                    kycHintText.setTextColor(getResources().getColor(R.color.red_500));
                    kycLayout.setClickable(true);
                    break;
                }
                default:
                    kycVerifiedIcon.setVisibility(View.GONE);
                    kycStatusText.setTextColor(getResources().getColor(R.color.lightYellow));
                    kycLayout.setClickable(false);
                    break;
            }

        } catch (Exception e) {
            kycLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills balance, phone, email and referral only for the signed-in user's own non-guest profile
     * with session details loaded; otherwise it leaves the views untouched.
     */
    public final void updateProfileInfo() {
        if (app.sessionManager == null
                || profileUid == null
                || !((profileUid.contentEquals(UserSession2.instance.getUserId()) && !DeviceUtils.isGuestUser(this)))) {
            return;
        }

        // The balance shown is added plus bonus plus actual coins. For example, 100 + 20 + 5 = 125
        // is passed to DeviceUtils.formatCoins.
        magicButton.setText(DeviceUtils.formatCoins(app.sessionManager.getUserDetail().getAddedCoins() + app.sessionManager.getUserDetail().getBonusCoins() + app.sessionManager.getUserDetail().getActualCoins(), DeviceUtils.isGuestUser(this)));

        // The phone is hidden when null or empty. The email check below tests only null, so an
        // empty email still shows its view.
        if (app.sessionManager.getUserDetail().getPhone() != null &&
                !app.sessionManager.getUserDetail().getPhone().isEmpty()) {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(app.sessionManager.getUserDetail().getPhone());
        } else {
            phoneView.setVisibility(View.GONE);
        }

        if (app.sessionManager.getUserDetail().getEmail() != null) {
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(app.sessionManager.getUserDetail().getEmail());
        } else {
            emailView.setVisibility(View.GONE);
        }

        // The referral section appears only off-table, for a user not yet referred, with
        // analyticsHelper present and showRedeemReferral on, and for a non-guest.
        if (fromTable
                || app == null
                || app.sessionManager.getUserDetail().getReferredBy() != null
                || app.analyticsHelper == null
                || !app.analyticsHelper.showRedeemReferral
                || DeviceUtils.isGuestUser(this)) {
            referralLayout.setVisibility(View.GONE);
            return;
        }

        referralLayout.setVisibility(View.VISIBLE);

        // Attached again on every refresh, replacing the previous listener.
        redeemCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                // Whitespace is trimmed and the code uppercased before sending, so " ab12 " is
                // sent as "AB12". A blank box gets a toast instead.
                String code = referralCodeInput.getEditableText().toString().trim();
                if (!code.isEmpty()) {
                    submitReferral(code.toUpperCase());
                } else {
                    Toast.makeText(BaseProfileActivity.this, getResources().getString(R.string.refer_n_earn_valid_code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setupHandler() {
        super.setupHandler();
        // Publishes the handler created by the base setup through the static field; onDestroy
        // clears it.
        activeHandler = handler;
    }

    public void updateUpiSection() {
        if(app.sessionManager==null||app.sessionManager.getUserDetail()==null){
            return;
        }

        // Read before the UPI branch because a missing UPI id makes the pending-KYC check below
        // depend on it.
        KycStatus kycStatusObject = app.sessionManager.getUserDetail().getKycStatus();

        if (DeviceUtils.isGuestUser(this)) {
            upiLayout.setVisibility(View.GONE);
        } else {
            upiLayout.setVisibility(View.VISIBLE);
        }
        if (app.sessionManager.getUserDetail().getUpiId() != null && !app.sessionManager.getUserDetail().getUpiId().isEmpty()) {
            upiText.setText(app.sessionManager.getUserDetail().getUpiId());
            upiVerifiedIcon.setVisibility(View.VISIBLE);
            addUpiButton.setVisibility(View.GONE);
        } else {
            //No UPI id yet: adding one is disabled while KYC is pending
            if (kycStatusObject.getStatus().toUpperCase().equals("PENDING")) {
                addUpiButton.setVisibility(View.VISIBLE);
                addUpiButton.setAlpha(0.5f);
                addUpiButton.setClickable(false);
                upiVerifiedIcon.setVisibility(View.GONE);
                upiText.setText("");
            } else {
                upiText.setText("");
                upiVerifiedIcon.setVisibility(View.GONE);
                addUpiButton.setVisibility(View.VISIBLE);
                addUpiButton.setClickable(true);
                addUpiButton.setAlpha(1f);
                // Set only in the enabled branch. A disabled button keeps any listener from an
                // earlier refresh but is made unclickable.
                addUpiButton.setOnClickListener(v -> {
                    SoundPlayer.playClick();
                    Intent addUpiActivity = new Intent(this, AddUpiIdActivity.class);
                    startActivity(addUpiActivity);
                });
                // The setup prompt appears here only while ZupeeApplication.restartRequested is
                // set.
                if (ZupeeApplication.restartRequested) {
                    showSetupPrompt();
                }
            }
        }
    }


    @Override
    public void sendBackToHomeScreen() {
        Intent homeIntent = DeviceUtils.getHomeIntent(this);
        // Uses setFlags, which replaces any flags on the returned home intent, whereas
        // onBackPressed adds CLEAR_TOP to them.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent(homeIntent, true);
    }

    @Override
    public void openTicketRaiseActivity() {
        launchIntent(new Intent(this, TicketsListActivity.class), false);
    }

    /**
     * Sends an empty payload tagged "GET_USER_DETAILS"; called after a successful referral so the
     * screen can pick up the updated details.
     */
    public final void fetchUserDetails() {
        try {
            JSONObject params = new JSONObject();
            AnalyticsLogger.send(params, "GET_USER_DETAILS");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Order follows the screen layout. Each section method checks its own preconditions, so one
     * missing piece of data does not stop the rest.
     */
    public void refreshViews() {
        updateProfileInfo();
        updateKycSection();
        updateBankSection();
        updateUpiSection();
    }
}
