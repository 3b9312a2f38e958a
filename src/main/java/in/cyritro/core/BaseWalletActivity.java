/*
 * Shows the user's wallet: balances by coin type, deposit, withdraw, referral and
 * transaction-history entry points, and an auto-scrolling banner slider. onCreate binds the views
 * and sends requests for coins info, user details and banners through AnalyticsLogger; replies
 * arrive in handleMessage, which stores the parsed data and refreshes the views or the OTP dialog.
 * User details are kept in the shared app.sessionManager, and coin descriptions in the static
 * ChallengeManager.coinsInfo, so they outlive this screen. A withdrawal goes through
 * verifyPhoneAndWithdraw, which first runs OTP phone verification when the stored phone is empty.
 * Balance refreshes also come from the local "userDetails-changed" broadcast and from
 * onBalanceChanged.
 */
package in.cyritro.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bros.block.R;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.cyritro.core.utils.ZupeeApplication;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsConfig;
import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.BannerAdapter;
import unnamed.BannerResponse;
import unnamed.ChallengeManager;
import unnamed.CoinsInfoResponse;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.EventBusHelper;
import unnamed.FeatureFlags;
import unnamed.InfoDialog;
import unnamed.OtpDialog;
import unnamed.OtpListener;
import unnamed.SoundPlayer;
import unnamed.TimeUtils;
import unnamed.UserSession2;
import unnamed.WalletListener;

public class BaseWalletActivity extends AppUpdateActivity implements WalletListener {

    /**
     * The three *CoinLayout fields are the tappable labels that open an info dialog for their coin
     * type. The *CoinsTextView fields declared further down hold the amounts.
     */
    public TextView addedCoinLayout, actualCoinLayout, bonusCoinLayout;
    public ZupeeApplication app;
    public RelativeLayout depositLytContainer;
    public RelativeLayout bonusLytContainer;
    public TextView addCoinsButton;
    public ImageView backBtn;
    public ConstraintLayout transactionsLayout;
    public TextView titleToolbar;
    public View line1,line2;
    public ImageView rupeeSymbolWallet;
    public ImageView iconBonus;
    public ImageView iconDeposit;
    public ImageView iconWinning;
    public TextView balanceTextView;

    /**
     * Called through WalletListener, which is registered on the event bus by weak reference in
     * onResume. It redraws the balances from whatever app.sessionManager holds at that moment.
     */
    @Override
    public void onBalanceChanged() {
        updateBalanceViews();
    }

    /**
     * Sends an empty JSON request tagged GET_WALLET_BANNERS. Nothing is shown here; the banner
     * branch of handleMessage parses a reply and builds the slider.
     */
    public void fetchWalletBanners() {
        JSONObject object = new JSONObject();
        AnalyticsLogger.send(object, "GET_WALLET_BANNERS");
    }

    /**
     * The request is skipped once the static ChallengeManager.coinsInfo is set. Because that field
     * is static, a later opening of this screen in the same process reuses the cached
     * descriptions.
     */
    public void fetchCoinsInfo() {
        if(ChallengeManager.coinsInfo == null){
            JSONObject object = new JSONObject();
            AnalyticsLogger.send(object, "GET_COINS_INFO");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            // Obtain the phone number from the result
            Credential credentials = data.getParcelableExtra(Credential.EXTRA_KEY);

            if (otpDialog != null) {
                if (otpDialog.isShowing()) {

                    otpDialog.setPhoneNumber(credentials.getId());
                }
            }
        } else if (requestCode == 102) {
            if (data != null) {
                boolean success = data.getBooleanExtra("isSuccess", false);
                boolean referralApplied = data.getBooleanExtra("isReferralApplied", false);
                boolean transactionSuccessful = data.getBooleanExtra("isTransactionSuccessful", false);
                if (success && referralApplied && transactionSuccessful) {
                    Intent tournamentLobbyA = new Intent(this, ActivityTournamentLobby.class);
                    // The lobby receives every extra from the deposit result. CLEAR_TOP drops any
                    // activities above an existing lobby instance.
                    tournamentLobbyA.putExtras(data);
                    tournamentLobbyA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    openActivity(tournamentLobbyA, true);
                }
            }
        }
    }


    /**
     * Empty hook called from the OTP dialog's onSkipped. It is public and non-final, so a subclass
     * can react to a skipped verification.
     */
    public void onPhoneVerificationSkipped() {

    }

    @Override
    public void onExternalAppResult(boolean wasPreviousAppUsed) {
        super.onExternalAppResult(wasPreviousAppUsed);
        if(wasPreviousAppUsed) {
            otpDialog.resumeVerification();
        }
    }

    /**
     * Kept as a field so that handleMessage can pass the OTP request and verification replies to
     * the dialog that is currently open.
     */
    public OtpDialog otpDialog;

    /**
     * The OTP dialog is shown only when a session and user detail exist and the stored phone is
     * empty. If there is no session, or a phone is already stored, the withdraw screen opens
     * directly. Any exception while building the dialog is logged and nothing opens.
     */
    public void verifyPhoneAndWithdraw() {
        try {
            // A phone number has to be verified before the first withdrawal
            if (app.sessionManager != null && app.sessionManager.getUserDetail() != null && TextUtils.isEmpty(app.sessionManager.getUserDetail().getPhone())) {
                otpDialog = new OtpDialog(BaseWalletActivity.this, new OtpListener() {
                    @Override
                    public void onVerified(boolean success) {
                        openWithdraw();
                    }

                    @Override
                    public void onVerifyOtp(JSONObject object) {
                        // Verification and OTP requests go out as tagged JSON. Their replies come
                        // back in the OTP branches of handleMessage, which reach this dialog
                        // through the otpDialog field.
                        AnalyticsLogger.send(object, "VERIFY_OTP");
                    }

                    @Override
                    public void onSkipped() {
                        onPhoneVerificationSkipped();
                    }

                    @Override
                    public void onRequestOtp(JSONObject object) {
                        AnalyticsLogger.send(object, "REQUEST_OTP");
                    }
                });
                otpDialog.setDismissListener(new OtpDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        onDialogDismissed();
                    }
                });
                otpDialog.showDialog();
            } else {
                openWithdraw();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }


    public void fetchUserDetails() {
        JSONObject object = new JSONObject();
        AnalyticsLogger.send(object, "GET_USER_DETAILS");
    }

    /**
     * Icons are hidden on low-memory devices. The bonus container and its divider are shown only
     * when bonus coins are above zero, and this method never hides them again. The text is written
     * only when the user detail and all four amount views exist. The total is actual + bonus +
     * added: for example 100 + 20 + 30 passes 150 to formatCoins. The bonus amount also gets a
     * true flag when the bonus icon feature is off.
     */
    public void updateBalanceViews() {
        boolean lowMemDevice  = DeviceUtils.isLowMemoryDevice(this);
        AnalyticsConfig.UserDetail userDetail = (app.sessionManager != null) ? app.sessionManager.getUserDetail() : null;

        if(lowMemDevice){
            rupeeSymbolWallet.setVisibility(View.GONE);
            iconBonus.setVisibility(View.GONE);
            iconDeposit.setVisibility(View.GONE);
            iconWinning.setVisibility(View.GONE);
        }

        if(userDetail != null && userDetail.getBonusCoins() > 0){
            bonusLytContainer.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }

        if(userDetail != null && balanceTextView != null && actualCoinsTextView != null && bonusCoinsTextView != null && addedCoinsTextView != null) {
            balanceTextView.setText(DeviceUtils.formatCoins(userDetail.getActualCoins() + userDetail.getBonusCoins() + userDetail.getAddedCoins(), lowMemDevice));
            actualCoinsTextView.setText(DeviceUtils.formatCoins(userDetail.getActualCoins(), lowMemDevice));
            bonusCoinsTextView.setText(DeviceUtils.formatCoins(userDetail.getBonusCoins() , lowMemDevice || !FeatureFlags.isBonusIconEnabled()));
            addedCoinsTextView.setText(DeviceUtils.formatCoins(userDetail.getAddedCoins(), lowMemDevice));
        }
    }

    public TextView actualCoinsTextView, bonusCoinsTextView, addedCoinsTextView;
    public TextView referMoneyBtn;
    public TextView withdrawMoneyBtn;
    public RelativeLayout bannerLayout;
    public TabLayout bannersIndicators;
    public ViewPager2 bannersViewPager;
    public BannerResponse bannerResponse;

    /**
     * Static accessors used by the banner runnable. getScrollHandler returns null after onDestroy,
     * which is what stops the scrolling loop.
     */
    public static void openWithdrawFromActivity(BaseWalletActivity baseWalletActivity){
        baseWalletActivity.openWithdraw();
    }

    public static ViewPager2 getBannerPager(BaseWalletActivity baseWalletActivity){
        return baseWalletActivity.bannersViewPager;
    }

    public static BannerResponse getBannerResponse(BaseWalletActivity baseWalletActivity){
        return baseWalletActivity.bannerResponse;
    }

    public static Handler getScrollHandler(BaseWalletActivity baseWalletActivity){
        return baseWalletActivity.scrollHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // app is assigned first, so it is already set for the session checks made by
        // updateBalanceViews and the listeners further down.
        app = (ZupeeApplication) getApplicationContext();
        super.onCreate(savedInstanceState);
        // These lookups come after super.onCreate. findViewById returns null when the current
        // content view lacks an id, and the listener setup below would then throw.
        actualCoinsTextView = (TextView) findViewById(R.id.actualCoinsTextView);
        actualCoinLayout = (TextView) findViewById(R.id.actualCoinLayout);
        bonusCoinsTextView = (TextView) findViewById(R.id.bonusCoinsTextView);
        bonusCoinLayout = (TextView) findViewById(R.id.bonusCoinLayout);
        addedCoinsTextView = (TextView) findViewById(R.id.addedCoinsTextView);
        addedCoinLayout = (TextView) findViewById(R.id.addedCoinLayout);
        depositLytContainer = (RelativeLayout) findViewById(R.id.depositLytContainer);
        bonusLytContainer = (RelativeLayout) findViewById(R.id.bonusLytContainer);
        addCoinsButton = (TextView) findViewById(R.id.addCoinsButton);
        referMoneyBtn = (TextView) findViewById(R.id.referMoneyBtn);
        withdrawMoneyBtn = (TextView) findViewById(R.id.withdrawMoneyBtn);
        transactionsLayout = (ConstraintLayout) findViewById(R.id.transactionsLyt2);
        rupeeSymbolWallet = (ImageView) findViewById(R.id.rupeeSymbolWallet);
        iconBonus = (ImageView) findViewById(R.id.iconBonus);
        iconDeposit = (ImageView) findViewById(R.id.iconDeposit);
        iconWinning = (ImageView) findViewById(R.id.iconWinning);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        titleToolbar = (TextView) findViewById(R.id.titleToolbar);
        line1 = (View) findViewById(com.visa.R.id.line1);
        line2 = (View) findViewById(R.id.line2);
        balanceTextView = (TextView) findViewById(R.id.balance);
        bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        bannersIndicators = (TabLayout) findViewById(R.id.bannersIndicators);
        bannersViewPager = (ViewPager2) findViewById(R.id.bannersViewPager);


        addedCoinLayout.setOnClickListener(coinLayoutClickListener);
        actualCoinLayout.setOnClickListener(coinLayoutClickListener);
        bonusCoinLayout.setOnClickListener(coinLayoutClickListener);
        addCoinsButton.setOnClickListener(this.depositClickListener);
        withdrawMoneyBtn.setOnClickListener(this.withdrawClickListener);
        referMoneyBtn.setOnClickListener(this.referralClickListener);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                goBack();
            }
        });

        transactionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                Intent intent = new Intent(BaseWalletActivity.this, ActivityTransactionHistory.class);
                openActivity(intent,false);
            }
        });

        titleToolbar.setText(getString(R.string.my_wallet));
        // With deposits disabled in appConfig, every deposit entry point is hidden: the container,
        // the added-coins label and the add button.
        if (!appConfig.isDepositEnabled()){
            depositLytContainer.setVisibility(View.GONE);
            addedCoinLayout.setVisibility(View.GONE);
            addCoinsButton.setVisibility(View.GONE);
        }
        // Cached session data is shown straight away by updateBalanceViews. The requests sent
        // around it refresh that data and the banners when their replies reach handleMessage.
        fetchCoinsInfo();
        updateBalanceViews();
        fetchUserDetails();
        fetchWalletBanners();
        checkForUpdate();
        // The wallet-open event is pushed only when the launching intent names its source in
        // "initiated_from".
        if (getIntent().hasExtra("initiated_from")) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("uid", UserSession2.instance.getUserId());
            hashMap.put("packageName", "in.ludo.supremegold");
            hashMap.put("date", new Date(TimeUtils.currentTimeMillis()));
            hashMap.put("initiated_from", getIntent().getStringExtra("initiated_from"));
            AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_CLICK_WALLET", hashMap);
        }
    }

    /**
     * Created once by setupBannerSlider. onDestroy sets it back to null so that a banner runnable
     * already queued or running does not repost itself.
     */
    public Handler scrollHandler;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing queued callbacks on both handlers stops delayed work, such as the banner loop,
        // from running after the activity is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
        // Registration happens in onResume, but this is the only place the listener is
        // unregistered.
        EventBusHelper.get().unregister(walletListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The broadcast receiver is active only between onResume and onPause. A
        // "userDetails-changed" broadcast sent while paused is not delivered here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDetailsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(userDetailsReceiver, new IntentFilter("userDetails-changed"));
        EventBusHelper.get().register(walletListener);
    }

    /**
     * Receives the local "userDetails-changed" broadcast. While resumed, that includes the one
     * handleMessage sends itself after a successful user-details reply.
     */
    public BroadcastReceiver userDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            updateBalanceViews();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_coins;
    }

    /**
     * The event bus holds this activity only weakly through this reference. The same object is
     * used for register and unregister.
     */
    public WeakReference<WalletListener> walletListener = new WeakReference<>(this);

    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        if (msg.what == 70) {
            try {
                // For code 70, msg.obj must be a JSON string; its "message" value (empty if
                // absent) becomes the loading text.
                JSONObject object = new JSONObject(msg.obj.toString());
                String message = object.optString("message");
                showLoading(message);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        } else if (msg.what == 71) {
            onRequestFailed();
        }
        // user details
        if (msg.what == 2601) {
            try {
                // The reply replaces the shared app.sessionManager, so every screen reading it
                // sees the new user details. A parse failure shows a generic error toast, and the
                // old session is left as it was.
                AnalyticsConfig analyticsConfig = ChallengeManager.gson.fromJson(JsonParser.parseString(msg.obj.toString()).getAsJsonObject().toString(), AnalyticsConfig.class);
                if (analyticsConfig.isSuccess()) {
                    app.sessionManager = analyticsConfig;
                    updateBalanceViews();
                    Intent intent = new Intent("userDetails-changed");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


                } else {
                    Toast.makeText(this, analyticsConfig.getError(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.my_wallet_error_1), Toast.LENGTH_LONG).show();
            }
        // OTP request result
        } else if (msg.what == 2724) {
            JsonObject obj;
            try {
                obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                if (otpDialog != null) {
                    // On success the text is data.message; otherwise it is the top-level "error"
                    // string. If either field is missing, an exception is thrown and the generic
                    // toast is shown. The reply is ignored when no OTP dialog exists.
                    JsonElement baseResponse = obj.get("success").getAsBoolean() ? obj.get("data").getAsJsonObject().get("message") : obj.get("error");
                    String message = baseResponse.getAsString();
                    otpDialog.onOtpRequestResult(message, obj.get("success").getAsBoolean());
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.my_wallet_error_2), Toast.LENGTH_LONG).show();
            }

        // OTP verification result
        } else if (msg.what == 2725) {
            JsonObject obj;
            try {
                obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                if (otpDialog != null) {
                    if (obj.get("success").getAsBoolean()) {
                        otpDialog.setVerified(true);
                        // The stored phone is the dialog's number with "+91" prepended. That value
                        // feeds both the verification event and the profile update below.
                        app.sessionManager.getUserDetail().setPhone("+91" + otpDialog.getPhoneNumber());
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("uid", UserSession2.instance.getUserId());
                        hashMap.put("phone_number_verified", app.sessionManager.getUserDetail().getPhone());
                        hashMap.put("packageName", "in.ludo.supremegold");
                        AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().VERIFY_PHONE,
                                hashMap);

                        HashMap<String, Object> hashMapProfile = new HashMap<>();
                        hashMapProfile.put(AnalyticsManager.USER_PHONE, app.sessionManager.getUserDetail().getPhone());
                        AnalyticsManager.getInstance().getClient(this).pushProfile(hashMapProfile);

                    } else {
                        JsonElement baseResponse = obj.get("error");
                        String error = baseResponse.getAsString();
                        otpDialog.showError(error);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.my_wallet_error_2), Toast.LENGTH_LONG).show();
            }
        // coins info
        } else if (msg.what == 2603) {
            try {
                // On success the descriptions are cached in the static ChallengeManager.coinsInfo,
                // which fetchCoinsInfo and the coin info dialogs read. Parse errors are dropped
                // without a toast or a log entry.
                CoinsInfoResponse coinsInfoResponse = ChallengeManager.gson.fromJson(JsonParser.parseString(msg.obj.toString()).getAsJsonObject().toString(), CoinsInfoResponse.class);
                if (coinsInfoResponse.isSuccess()) {
                    ChallengeManager.coinsInfo = coinsInfoResponse.getCoinsInfo();
                } else {
                    Toast.makeText(this, coinsInfoResponse.getError(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        // wallet banners
        } else if (msg.what == 2764) {
            try {
                // The parsed response is stored even when it is unsuccessful or empty. The slider
                // is built only when the banner list is non-empty.
                bannerResponse = ChallengeManager.gson.fromJson(msg.obj.toString(), BannerResponse.class);
                if (bannerResponse != null && bannerResponse.isSuccess() && bannerResponse.getBanners() != null && !bannerResponse.getBanners().isEmpty()) {
                    setupBannerSlider();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void showInfoDialog(String title, String desc, Drawable drawable){
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setHeading(title);
        infoDialog.setDescription(desc);
        infoDialog.setIcon(drawable);
        infoDialog.showDialog();
    }

    /**
     * Returns early if no banner response is stored. Any exception is logged, and the banner area
     * may then be left only partly set up.
     */
    public final void setupBannerSlider() {
        try {
            if (bannerResponse == null) {
                return;
            }

            bannersViewPager.setPageTransformer(new ViewPager2.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // pulls the neighbouring pages towards the current one, mirrored for RTL
                    ViewPager2 viewPager = ((ViewPager2) page.getParent().getParent());
                    float offset = position * -112.0F;
                    if (ViewCompat.getLayoutDirection(viewPager) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        page.setTranslationX(-offset);
                    } else {
                        page.setTranslationX(offset);
                    }
                }
            });
            // Setting the offscreen limit to the banner count keeps every page laid out, so the
            // neighbouring pages are drawn for the transformer offset above.
            bannersViewPager.setOffscreenPageLimit(bannerResponse.getBanners().size());
            bannerLayout.setVisibility(View.VISIBLE);
            BannerAdapter adapter = new BannerAdapter(this, bannerResponse.getBanners());
            bannersViewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            bannersViewPager.setAdapter(adapter);

            // The tab callback is left empty: the mediator still creates one tab per page, and
            // these act as position indicators.
            TabLayoutMediator bannerTabMediator = new TabLayoutMediator(bannersIndicators, bannersViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                }
            });
            bannerTabMediator.attach();

            // advances the banners in a loop
            final Runnable Update = new Runnable() {
                // The runnable wraps around at the end. With 3 banners lastPage is 2, so page 2
                // goes to 0 and page 0 goes to 1. It posts itself again only while the scroll
                // handler is still non-null. The delay is 5000 ms unless analyticsHelper supplies
                // bannerScrollInterval.
                public synchronized void run() {
                    int currentPage = getBannerPager(BaseWalletActivity.this).getCurrentItem();
                    int lastPage = getBannerResponse(BaseWalletActivity.this).getBanners().size() - 1;

                    if (currentPage == lastPage) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    getBannerPager(BaseWalletActivity.this).setCurrentItem(currentPage);
                    if (getScrollHandler(BaseWalletActivity.this) != null) {
                        long scrollInterval = 5000;
                        if (((ZupeeApplication) getApplicationContext()).analyticsHelper != null) {
                            scrollInterval = ((ZupeeApplication) getApplicationContext()).analyticsHelper.bannerScrollInterval;
                        }
                        getScrollHandler(BaseWalletActivity.this).postDelayed(this, scrollInterval);
                    }
                }
            };

            // The loop is started only when no handler exists yet. A second banner reply therefore
            // replaces the adapter but does not start a second, faster loop.
            if (scrollHandler == null) {
                scrollHandler = new Handler();
                long scrollInterval = 5000;
                if (((ZupeeApplication) getApplicationContext()).analyticsHelper != null) {
                    scrollInterval = ((ZupeeApplication) getApplicationContext()).analyticsHelper.bannerScrollInterval;
                }

                scrollHandler.postDelayed(Update, scrollInterval);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Tapping a coin label does nothing until coinsInfo has been loaded. The view id picks the
     * heading and text. The bonus dialog gets its icon only when the bonus icon feature is on, and
     * null otherwise.
     */
    public View.OnClickListener coinLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.playClick();
            if (ChallengeManager.coinsInfo != null) {
                if (v.getId() == R.id.addedCoinLayout) {
                    showInfoDialog(getResources().getString(R.string.deposits), ChallengeManager.coinsInfo.addedCoinsInfo, getResources().getDrawable(R.drawable.ic_wallet_coin));
                } else if (v.getId() == R.id.actualCoinLayout) {
                    showInfoDialog(getResources().getString(R.string.winnings), ChallengeManager.coinsInfo.actualCoinsInfo, getResources().getDrawable(R.drawable.ic_wallet_coin));
                } else if (v.getId() == R.id.bonusCoinLayout) {
                    showInfoDialog(getResources().getString(R.string.bonus), ChallengeManager.coinsInfo.bonusCoinsInfo, FeatureFlags.isBonusIconEnabled() ? ContextCompat.getDrawable(BaseWalletActivity.this, R.drawable.bonus_icon) : null);
                }
            }
        }
    };

    public View.OnClickListener referralClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.playClick();
            Intent referralIntent = new Intent(BaseWalletActivity.this, ActivityReferral.class);
            openActivity(referralIntent,false);
        }
    };

    /**
     * Request code 102 links this launch to the deposit-result branch of onActivityResult.
     */
    public View.OnClickListener depositClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.playClick();
            Intent intent = new Intent(BaseWalletActivity.this, DepositActivity.class);
            startActivityForResult(intent, 102);
            overridePendingTransition(R.anim.in_from_right, 0);
        }
    };

    public View.OnClickListener withdrawClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.playClick();
            verifyPhoneAndWithdraw();
        }
    };

    public final void openWithdraw() {
        Intent withdrawIntent = new Intent(BaseWalletActivity.this, WithdrawAmountActivity.class);
        openActivity(withdrawIntent,false);
    }
}
