package in.cyritro.core;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bros.block.R;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

import in.cyritro.core.helpdesk.TicketDetailsActivity;
import in.cyritro.core.utils.GenericCTAHandler;
import in.cyritro.core.utils.GlobalLoader;
import in.cyritro.core.utils.ZupeeApplication;
import unnamed.ActivityTracker;
import unnamed.AnalyticsConfig;
import unnamed.AnalyticsLogger;
import unnamed.ChallengeManager;
import unnamed.CtaData;
import unnamed.DeviceUtils;
import unnamed.EventBusHelper;
import unnamed.GameManager;
import unnamed.GameSocket;
import unnamed.LobbyRegistry;
import unnamed.RemoteConfig;
import unnamed.UserAddress;

/**
 * Base of the game app's screens. It sets the screen's layout, owns the screen's message handler
 * (registered as the socket's handler while the screen is resumed, so server replies reach the
 * screen that is showing), and holds the navigation, progress and logging helpers the screens
 * share.
 *
 * Several members stand under more than one name because the screens call them so; each extra
 * name is a one-line alias of the first.
 */
public abstract class BaseActivityCompat extends AppCompatActivity implements Handler.Callback {
    private static final String TAG = "BaseActivityCompat";
    /** Request code of the usage-access settings screen opened by requestAppUsagePermission. */
    private static final int REQUEST_APP_USAGE = 4101;

    /**
     * The game screen now running (a GamePlaySuperActivity), else null. Read as
     * GamePlaySuperActivity.runningInstance.
     */
    public static BaseActivityCompat runningInstance;
    /** The game data (table JSON) of the running game screen, set by that screen. */
    public static String activeGameData;

    /** The process-wide game state: sockets, user and table. */
    public GameManager gameManager = GameManager.getInstance();
    /** This screen's message handler; every message goes to handleMessage on the main thread. */
    public Handler handler;

    private GlobalLoader loader;
    private boolean openNextAfterUsageAccess;

    // ---- layout ----

    /**
     * The layout this screen shows, 0 for none (the screen sets its content itself). Screens
     * override this or one of the names below; the names call each other in this order, so
     * whichever a screen overrides is the one used.
     */
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return getLayoutResource();
    }

    public int getLayoutResource() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof GamePlaySuperActivity) {
            runningInstance = this;
        }
        initHandler();
        // Replies to the requests a screen sends while it is made come to it, not to the one before.
        GameSocket.setHandler(handler);
        int layout = getLayoutId();
        if (layout != 0) {
            setContentView(layout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSocket.setHandler(handler);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (GameSocket.handler == handler) {
                GameSocket.setHandler(null);
            }
        }
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
        if (runningInstance == this) {
            runningInstance = null;
        }
        super.onDestroy();
    }

    // ---- messages ----

    /**
     * Creates this screen's handler. Screens override this (or setupHandler / initSharedHandler)
     * and call super first, then keep the handler where they need it.
     */
    public void initHandler() {
        setupHandler();
    }

    public void setupHandler() {
        initSharedHandler();
    }

    public void initSharedHandler() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getMainHandler() {
        return getHandler();
    }

    public Handler getUiHandler() {
        return getHandler();
    }

    public Handler getMessageHandler() {
        return getHandler();
    }

    /**
     * Takes every message of this screen (a server reply or event: what = code, obj = JSON
     * string). Screens override it, or one of the names below, and call super first: a true
     * result means the base consumed the message. The names call each other in this order.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return processMessage(msg);
    }

    public boolean processMessage(Message msg) {
        return handleServerMessage(msg);
    }

    public boolean handleServerMessage(Message msg) {
        return onHandleMessage(msg);
    }

    public boolean onHandleMessage(Message msg) {
        return onSocketMessage(msg);
    }

    public boolean onSocketMessage(Message msg) {
        return handleCommonMessage(msg);
    }

    /**
     * What every screen does with a message: messages for a screen that is closing are dropped,
     * and the server's error reply to a request it could not handle (code -1,
     * {"success": false, "error"}) hides the progress and shows the error.
     */
    private boolean handleCommonMessage(Message msg) {
        if (isFinishing() || isDestroyed()) {
            return true;
        }
        if (msg.what == -1) {
            hideProgress();
            String error = "";
            try {
                error = new JSONObject(String.valueOf(msg.obj)).optString("error");
            } catch (Exception e) {
                Log.w(TAG, "bad error reply: " + msg.obj);
            }
            Log.w(TAG, "server error: " + error);
            if (!TextUtils.isEmpty(error)) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (msg.what >= 2787 && msg.what <= 2789) {
            // The daily challenge's replies (get, claim, join) carry it: every screen follows it.
            ChallengeManager.updateDailyChallenge(String.valueOf(msg.obj));
        } else if (msg.what == 2601) {
            keepUserDetails(String.valueOf(msg.obj));
        }
        return false;
    }

    /**
     * The user's details (2601) become the app's session of the user, and the screens hear of it
     * (the lobby, private-table and wallet screens through their registries).
     */
    private void keepUserDetails(String json) {
        try {
            AnalyticsConfig details = ChallengeManager.gson.fromJson(json, AnalyticsConfig.class);
            if (details != null && details.isSuccess() && details.getUserDetail() != null) {
                ((ZupeeApplication) getApplication()).sessionManager = details;
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("userDetails-changed"));
                LobbyRegistry.get().notifyWalletUpdated();
                ActivityTracker.getInstance().notifyWalletChanged();
                EventBusHelper.get().notifyBalanceChanged();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "bad user details: " + e);
        }
    }

    // ---- navigation ----

    /** Opens the screen of the intent, and closes this one when finishCurrent is true. */
    public void openActivity(Intent intent, boolean finishCurrent) {
        startActivity(intent);
        if (finishCurrent) {
            finish();
        }
    }

    public void launchActivity(Intent intent, boolean finishCurrent) {
        openActivity(intent, finishCurrent);
    }

    public void launchIntent(Intent intent, boolean finishCurrent) {
        openActivity(intent, finishCurrent);
    }

    public void startScreen(Intent intent, boolean finishCurrent) {
        openActivity(intent, finishCurrent);
    }

    public void startNextActivity(Intent intent, boolean finishCurrent) {
        openActivity(intent, finishCurrent);
    }

    public void openScreen(Intent intent, boolean finishCurrent) {
        openActivity(intent, finishCurrent);
    }

    /** Opens the screen of the intent for a result, delivered to onActivityResult. */
    public void openActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        openActivityForResult(intent, requestCode);
    }

    public void startForResult(Intent intent, int requestCode) {
        openActivityForResult(intent, requestCode);
    }

    /** Closes this screen; the one below it shows again. */
    public void navigateBack() {
        finish();
    }

    public void goBack() {
        navigateBack();
    }

    public void closeScreen() {
        navigateBack();
    }

    public void closeActivity() {
        navigateBack();
    }

    public void exitScreen() {
        navigateBack();
    }

    public void finishScreen() {
        navigateBack();
    }

    public void handleBackPress() {
        navigateBack();
    }

    public void handleBackPressed() {
        navigateBack();
    }

    /** Opens home (the widget grid or the tournament lobby, as DeviceUtils decides) and closes this screen. */
    public void goHome() {
        openActivity(DeviceUtils.getHomeIntent(this), true);
    }

    public void returnToHome() {
        goHome();
    }

    public void openHome() {
        goHome();
    }

    public void returnToLobby() {
        goHome();
    }

    /** The step after the app-usage permission request: home, unless a screen says otherwise. */
    public void openNextScreen() {
        goHome();
    }

    /**
     * A deposit that applied a referral code: the tournament lobby opens with the deposit's result
     * extras (it reads isSuccess / isReferralApplied), reusing a lobby already in the task.
     */
    public void handleDepositResult(Intent data) {
        Intent lobby = new Intent(this, ActivityTournamentLobby.class);
        if (data != null && data.getExtras() != null) {
            lobby.putExtras(data.getExtras());
        }
        lobby.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openActivity(lobby, true);
    }

    // ---- progress ----

    private GlobalLoader loader() {
        if (loader == null) {
            loader = new GlobalLoader(this, getLifecycle(), null);
        }
        return loader;
    }

    /** Shows the app's loader with a message until hideProgress (from any thread: it shows on the main one). */
    public void showProgress(String message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showProgress(message));
            return;
        }
        loader().show(message);
    }

    public void hideProgress() {
        if (loader != null) {
            loader.hide();
        }
    }

    public void showLoader(String message) {
        showProgress(message);
    }

    public void showProgressDialog(String message) {
        showProgress(message);
    }

    public void showLoading(String message) {
        showProgress(message);
    }

    public void showMessage(String message) {
        showProgress(message);
    }

    public void showReconnectMessage(String message) {
        showProgress(message);
    }

    public void showWaitDialog(String message) {
        showProgress(message);
    }

    public void showWaitMessage(String message) {
        showProgress(message);
    }

    public void showLoadingMessage(String message) {
        showProgress(message);
    }

    public void hideLoader() {
        hideProgress();
    }

    public void hideProgressDialog() {
        hideProgress();
    }

    public void dismissProgressDialog() {
        hideProgress();
    }

    public void dismissProgress() {
        hideProgress();
    }

    public void dismissProgressBar() {
        hideProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    public void hideGlobalLoader() {
        hideProgress();
    }

    public void cancelProgress() {
        hideProgress();
    }

    public void onRequestFailed() {
        hideProgress();
    }

    /**
     * The lobby socket is connected again: the loader goes and the user's details are asked for
     * again (the reply, 2601, refreshes the screens that show them).
     */
    public void refreshUserDetails() {
        hideProgress();
        AnalyticsLogger.send(new JSONObject(), "GET_USER_DETAILS");
    }

    // ---- user ----

    /** Loads the signed-in user's profile picture into the view (a silhouette until it loads). */
    public void refreshUserProfilePicture(ImageView view) {
        if (view == null || isDestroyed()) {
            return;
        }
        String url = gameManager != null ? gameManager.profilePicture : null;
        Glide.with(this)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(R.drawable.silhoutte_icn)
                .error(R.drawable.silhoutte_icn)
                .circleCrop()
                .into(view);
    }

    public void loadProfilePic(ImageView view) {
        refreshUserProfilePicture(view);
    }

    public void loadProfilePicture(ImageView view) {
        refreshUserProfilePicture(view);
    }

    public void loadUserImage(ImageView view) {
        refreshUserProfilePicture(view);
    }

    /**
     * Asks the user where they live (a state restriction applies to the tournament): state,
     * district, country and address, the state filled in with the one the server named (the
     * states are India's, so the country starts as India). OK hands the
     * address to the callback; cancel drops it.
     */
    public void askUserAddress(String state, Consumer<UserAddress> callback) {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad / 2, pad, 0);
        EditText stateInput = addressField(form, "State");
        stateInput.setText(state);
        EditText districtInput = addressField(form, "District");
        EditText countryInput = addressField(form, "Country");
        countryInput.setText("India");
        EditText addressInput = addressField(form, "Address");
        new AlertDialog.Builder(this)
                .setTitle("Your address")
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.accept(new UserAddress(
                        stateInput.getText().toString().trim(),
                        districtInput.getText().toString().trim(),
                        countryInput.getText().toString().trim(),
                        addressInput.getText().toString().trim())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private EditText addressField(LinearLayout form, String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setSingleLine(true);
        form.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return input;
    }

    /**
     * Opens the system's usage-access settings unless this app already has usage access. With
     * openNext, openNextScreen runs once that is settled (at once when access is granted already,
     * else when the user comes back from the settings).
     */
    public void requestAppUsagePermission(boolean openNext) {
        if (hasAppUsagePermission()) {
            if (openNext) {
                openNextScreen();
            }
            return;
        }
        openNextAfterUsageAccess = openNext;
        try {
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_APP_USAGE);
        } catch (RuntimeException e) {
            Log.w(TAG, "no usage-access settings screen", e);
            onActivityResult(REQUEST_APP_USAGE, RESULT_CANCELED, null);
        }
    }

    private boolean hasAppUsagePermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_APP_USAGE) {
            onExternalAppResult(hasAppUsagePermission());
            if (openNextAfterUsageAccess) {
                openNextAfterUsageAccess = false;
                openNextScreen();
            }
        }
    }

    /**
     * Called when the user comes back from another app this screen sent them to (settings, a
     * verification app); granted tells whether what was asked there is now in place. Screens
     * override it to resume what they were doing.
     */
    public void onExternalAppResult(boolean granted) {
        logDebug("back from another app, granted=" + granted);
    }

    /**
     * Offers the update the server announced (ChallengeManager.updateInfo) when it is newer than
     * this build: Update opens the store page of DeviceUtils.getUpdateIntent, cancel keeps going.
     */
    public void checkForUpdate() {
        var info = ChallengeManager.updateInfo;
        if (info == null || !info.available || info.versionCode <= installedVersionCode()
                || isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.update_app_text))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent update = DeviceUtils.getUpdateIntent(this);
                    if (update != null) {
                        startActivity(update);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private long installedVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    // ---- state ----

    /** The name the server is told for the screen that is showing. */
    public String currentScreenName() {
        return getClass().getSimpleName();
    }

    public boolean isAppInBackground() {
        return ZupeeApplication.inBackground;
    }

    /** The view's left edge on the screen, in pixels. */
    public int getViewX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /** The view's top edge on the screen, in pixels. */
    public int getViewY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public int getViewScreenX(View view) {
        return getViewX(view);
    }

    public int getViewScreenY(View view) {
        return getViewY(view);
    }

    // ---- logging ----

    /** Logs a debug line under this screen's name. */
    public void logDebug(String message) {
        Log.d(getClass().getSimpleName(), String.valueOf(message));
    }

    public void logMessage(String message) {
        logDebug(message);
    }

    public void debugLog(String message) {
        logDebug(message);
    }

    public void printLog(String message) {
        logDebug(message);
    }

    public void log(String message) {
        logDebug(message);
    }

    public void logInfo(String message) {
        logDebug(message);
    }

    // ---- app config and deep links ----

    /** The server's app config (ZupeeApplication.analyticsHelper) as it was when this screen was made; screens refresh it when it arrives. */
    public RemoteConfig appConfig = ZupeeApplication.getAppContext() instanceof ZupeeApplication
            ? ((ZupeeApplication) ZupeeApplication.getAppContext()).analyticsHelper : null;

    /**
     * Follows the screen an intent asks for after login (extra "screenName", a
     * GenericCTAHandler.ScreenNames name, as the login passes it on to home, with a deep link's
     * "shareCode"): it opens as an in-app call to action, once (the extra is taken off the intent).
     * So does the screen a tapped push names (extra "notification", its payload as JSON): the first
     * of its fields ticketId, whatsAppShareCount, url and gameName opens the screen that reads it.
     */
    public void handleIntentData(Intent intent) {
        String notification = intent != null ? intent.getStringExtra("notification") : null;
        if (!TextUtils.isEmpty(notification)) {
            intent.removeExtra("notification");
            try {
                JSONObject push = new JSONObject(notification);
                Intent open = null;
                if (!push.optString("ticketId").isEmpty()) {
                    open = new Intent(this, TicketDetailsActivity.class).putExtra("ticketId", push.optString("ticketId"));
                } else if (push.optInt("whatsAppShareCount") > 0) {
                    open = new Intent(this, WhatsAppContestActivity.class).putExtra("whatsAppShareCount", push.optInt("whatsAppShareCount"));
                } else if (!push.optString("url").isEmpty()) {
                    open = new Intent(this, WebviewActivity.class).putExtra("webviewUrl", push.optString("url"));
                } else if (!push.optString("gameName").isEmpty()) {
                    open = new Intent(this, ActivityTournamentLobby.class).putExtra("gameName", push.optString("gameName"));
                }
                if (open != null) {
                    startActivity(open);
                }
            } catch (JSONException e) {
                Log.w(TAG, "not a push payload: " + notification);
            }
        }
        String screen = intent != null ? intent.getStringExtra("screenName") : null;
        if (TextUtils.isEmpty(screen)) {
            return;
        }
        intent.removeExtra("screenName");
        JsonObject cta = new JsonObject();
        cta.addProperty("type", GenericCTAHandler.CTATypes.IN_APP.name());
        cta.addProperty("value", screen);
        // A deep link's share code goes on to the screen (PlayWithFriends joins the table by it).
        String shareCode = intent.getStringExtra("shareCode");
        if (!TextUtils.isEmpty(shareCode)) {
            JsonObject params = new JsonObject();
            params.addProperty("shareCode", shareCode);
            cta.add("params", params);
        }
        new GenericCTAHandler(this, ChallengeManager.gson.fromJson(cta, CtaData.class)).handleCta();
    }

    /** Tries the screen's loading again (after a nudge's retry): the screen is made anew, and its onCreate asks the server again. */
    public void retry() {
        recreate();
    }

    /** A dialog this screen opened went away; screens that react to it override this. */
    public void onDialogDismissed() {
        logDebug("dialog dismissed");
    }

    /** Redraws the screen's views from what it holds; screens with views to keep in step override this. */
    public void updateViews() {
    }

    private boolean setupPromptShown;

    /** Tells the user, once per screen, to add a bank account or UPI id so winnings can be withdrawn. */
    public void showSetupPrompt() {
        if (setupPromptShown || isFinishing() || isDestroyed()) {
            return;
        }
        setupPromptShown = true;
        Toast.makeText(this, R.string.setup_prompt, Toast.LENGTH_LONG).show();
    }
}
