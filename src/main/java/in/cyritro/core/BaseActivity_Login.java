package in.cyritro.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bros.block.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import in.cyritro.core.utils.LoginFailedException;
import in.cyritro.core.utils.ZupeeApplication;
import unnamed.AnalyticsLogger;
import unnamed.ChallengeManager;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameSocket;
import unnamed.OnboardingFlow;
import unnamed.UserSession2;

/**
 * The login screen: signs the user in over the lobby socket and routes on. A guest login needs
 * no account: the server knows the device by an id made once and kept on it. A user who signed in
 * before (as a guest, or since with a verified phone) is signed in again at once; otherwise the
 * guest button starts it.
 *
 * After the server's login reply (2600) a new user goes through the onboarding steps (the app's
 * onboarding flow, asked for with GET_ONBOARDING_CONFIG, reply 1070, when the app has none yet);
 * a returning user goes home. Both get the login reply as the "data" extra (a new user also
 * "SignUp"), plus the "shareCode", "screenName" and "notification" extras the splash passed on.
 *
 * Subclasses add their own login UI (setupLoginUi, after the layout is shown) and take the
 * signed-in user's data (handleNinjaEligibility, before routing).
 */
public abstract class BaseActivity_Login extends BaseActivityCompat {
    /** The login screen's handler while it exists, else null. */
    public static Handler loginHandler;

    public static final String LOGIN_TYPE_GUEST = "guest";
    private static final String PREFS = "login";
    private static final String KEY_DEVICE_ID = "deviceId";

    public String shareCode;
    public String screenName;
    public String notification;
    public View guestLoginButton;

    private boolean signingIn;
    private boolean routed;
    private Bundle pendingOnboardingExtras;

    public abstract void setupLoginUi();

    /** The signed-in user's data (the login reply's "data"), before the screen routes on. */
    public abstract void handleNinjaEligibility(JSONObject jsonObject);

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initHandler() {
        super.initHandler();
        loginHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        shareCode = intent.getStringExtra("shareCode");
        screenName = intent.getStringExtra("screenName");
        notification = intent.getStringExtra("notification");

        guestLoginButton = findViewById(R.id.guestLoginButton);
        guestLoginButton.setOnClickListener(v -> loginAsGuest());
        setupLoginUi();

        if (UserSession2.instance.isLoggedIn()) {
            loginAsGuest();
        }
    }

    @Override
    protected void onDestroy() {
        if (loginHandler == handler) {
            loginHandler = null;
        }
        super.onDestroy();
    }

    /** Signs in as a guest: connects the lobby socket if needed, then sends the login. */
    public void loginAsGuest() {
        if (signingIn || routed) {
            return;
        }
        signingIn = true;
        guestLoginButton.setEnabled(false);
        showProgress(getString(R.string.please_wait));
        // Socket events must reach this screen from now on, even before it is resumed.
        GameSocket.setHandler(handler);
        GameSocket lobby = gameManager.socket;
        lobby.autoReconnect = true;
        if (lobby.isConnected()) {
            sendLogin();
        } else {
            lobby.connect(getString(R.string.please_wait));
        }
    }

    private void sendLogin() {
        try {
            JSONObject login = new JSONObject();
            login.put("loginType", LOGIN_TYPE_GUEST);
            login.put("deviceId", deviceId(this));
            AnalyticsLogger.send(login, GameSocket.LOGIN);
        } catch (JSONException e) {
            loginFailed(e.getMessage());
        }
    }

    /** This device's id for guest logins: made once, then kept. */
    public static String deviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        switch (msg.what) {
            case 71:
                // The lobby socket is connected: send the login now.
                if (signingIn && !routed) {
                    sendLogin();
                }
                break;
            case GameSocket.LOGIN_REPLY:
                onLoginReply(String.valueOf(msg.obj));
                break;
            case 1070:
                onOnboardingConfig(String.valueOf(msg.obj));
                break;
            default:
                break;
        }
        return false;
    }

    private void onLoginReply(String json) {
        if (routed) {
            // A second reply (the socket logs back in by itself after a reconnect) changes nothing.
            return;
        }
        try {
            JSONObject reply = new JSONObject(json);
            if (!reply.optBoolean("success")) {
                loginFailed(reply.optString("error"));
                return;
            }
            JSONObject user = reply.getJSONObject("data");
            routed = true;
            signingIn = false;
            keepUser(user);
            handleNinjaEligibility(user);
            route(reply, user.optBoolean("isNew"));
        } catch (JSONException e) {
            loginFailed(e.getMessage());
        }
    }

    private void keepUser(JSONObject user) {
        UserSession2.saveLogin(user);
    }

    private void route(JSONObject reply, boolean isNew) {
        Bundle extras = new Bundle();
        extras.putString("data", reply.toString());
        putIfSet(extras, "shareCode", shareCode);
        putIfSet(extras, "screenName", screenName);
        putIfSet(extras, "notification", notification);
        if (isNew) {
            extras.putBoolean("SignUp", true);
            OnboardingFlow flow = ((ZupeeApplication) getApplication()).dataStore;
            if (flow != null) {
                startOnboarding(flow, extras);
            } else {
                pendingOnboardingExtras = extras;
                AnalyticsLogger.send(new JSONObject(), "GET_ONBOARDING_CONFIG");
            }
        } else {
            goHome(extras);
        }
    }

    private void onOnboardingConfig(String json) {
        Bundle extras = pendingOnboardingExtras;
        if (extras == null) {
            return;
        }
        pendingOnboardingExtras = null;
        try {
            JSONObject reply = new JSONObject(json);
            JSONObject config = reply.optJSONObject("onboardingConfig");
            if (reply.optBoolean("success", true) && config != null) {
                OnboardingFlow flow = ChallengeManager.gson.fromJson(config.toString(), OnboardingFlow.class);
                ((ZupeeApplication) getApplication()).dataStore = flow;
                startOnboarding(flow, extras);
                return;
            }
            ErrorLogger.log("No onboarding config for a new user: " + reply.optString("error"));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Without onboarding steps a new user starts at home, which takes the sign-up extras.
        goHome(extras);
    }

    private void startOnboarding(OnboardingFlow flow, Bundle extras) {
        hideProgress();
        flow.navigateToStep(this, flow.getStart(), extras, null);
        finish();
    }

    private void goHome(Bundle extras) {
        hideProgress();
        Intent home = DeviceUtils.getHomeIntent(this);
        home.putExtras(extras);
        openActivity(home, true);
    }

    private void loginFailed(String error) {
        signingIn = false;
        hideProgress();
        guestLoginButton.setEnabled(true);
        ErrorLogger.logException(new LoginFailedException(new Exception("guest login failed: " + error)));
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    private static void putIfSet(Bundle extras, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            extras.putString(key, value);
        }
    }
}
