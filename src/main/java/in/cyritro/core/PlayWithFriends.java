/*
 * Lobby screen for private rooms, where the player either joins a room by typing a share code or
 * creates one by picking an entry amount and a player count. bindViews wires the widgets and their
 * listeners, and populateBootValues builds the amount chips from a payout distribution that is
 * cached in ChallengeManager. Requests go out through AnalyticsLogger.send under names such as
 * PWF_VERIFY_SHARE_CODE and PWF_VERIFY_TABLE_CREATIONS_DETAILS. handleMessage parses the JSON
 * payloads of incoming messages into room details, points the shared game socket at the room's
 * server, then either connects directly for a zero entry amount, hands off to GameRoomStarter, or
 * sends the user to deposit. The shared state is selectedBootValue, maxPlayers, tableInfo and
 * payoutDistribution, and every view field must be bound before any of these methods touch it.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.bros.block.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.ZupeeApplication;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.ActivityTracker;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ChallengeManager;
import unnamed.DailyChallenge;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.GameManager;
import unnamed.GameRoomStarter;
import unnamed.GameSocketListener;
import com.bumptech.glide.Glide;
import unnamed.ImageLoader2;
import unnamed.InsufficientBalanceDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.LoadingDialog;
import unnamed.ModeConfig;
import unnamed.PayoutDistribution;
import unnamed.RemoteConfig;
import unnamed.Resource;
import unnamed.RoomCallback;
import unnamed.RoomResponse;
import unnamed.SeatCallback;
import unnamed.SoundPlayer;
import unnamed.TableInfoDialog;
import unnamed.ThemeHelper;
import unnamed.TimeUtils;
import unnamed.UserSession2;

/**
 * Acts as the click listener for every lobby button and as the SeatCallback and RoomCallback
 * passed to GameRoomStarter; connectToGameServer and onSeatChanged are the overrides of those
 * interfaces.
 */
@Instrumented
public class PlayWithFriends extends BaseActivityCompat implements
        View.OnClickListener, SeatCallback, RoomCallback {

    /**
     * Process-wide singleton that holds the lobby and game sockets, the user store, the screen
     * width and the notification count read throughout this screen.
     */
    public final GameManager gameManager = GameManager.getInstance();
    public ImageView profileImage, settingsIcon, howToPlayIcon, notificationIcon;
    public TextView userNameText, errorJoinCodeText, errorCreateRoomText;
    public Button magicButton;
    public ImageButton homeButton, dailyChallengeButton, referEarnButton;
    public Button joinRoomButton, createRoomButton;
    public TextView homeTitleText, challengeTitleText, referEarnTitleText, priceDistributionLink, prizeBaseText, notificationCountText;
    public ImageView dailyChallengeStatusIcon;
    /**
     * Player count of the room to create: 2, 3 or 4, set by the players radio group and sent as
     * maximumPlayers.
     */
    public int maxPlayers;
    public ConstraintLayout joinRoomLayout, createRoomLayout;
    public RadioGroup roomRadioGroup, playersRadioGroup;
    public RadioButton twoPlayerRadio, fourPlayerRadio;
    public EditText amountEditText, joinRoomAmountEditText;
    public FlexboxLayout amountArrayLayout;
    public Group challengeGroup, referEarnGroup;
    public RelativeLayout notifButtonLayout;
    public TextView selectedAmountView;
    /**
     * Entry amount as a string, either a raw boot value from a chip or whatever the user typed;
     * "0" means a free room, which skips the balance check and the prize display.
     */
    public String selectedBootValue;
    /**
     * Reused so that only one error dialog is open at a time; see showErrorDialog.
     */
    public LoadingDialog errorDialog;
    public PayoutDistribution payoutDistribution;
    public ImageView prizeSmallImage, topBackIcon;
    /**
     * Weak so the tracker does not keep a destroyed activity alive; registered in onResume and
     * unregistered in onDestroy.
     */
    public WeakReference<RoomCallback> weakActivityRef;
    public TextView createRoomHeadingText;
    public TableInfoDialog priceDistributionDialog;
    public LinearLayout prizeDistributionLayout;
    /**
     * Room details from the most recent join or create reply; null until one arrives, so the
     * launch code falls back to the local selection while it is null.
     */
    public RoomResponse.RoomDetails tableInfo;
    /**
     * Kept in a field so the listener built in connectToGameServer stays referenced after the
     * socket is handed it.
     */
    public GameSocketListener connectionListener;
    public GameRoomStarter gameRoomStarter;
    /**
     * Static alias of the base handler, exposed by initHandler and cleared in onDestroy so nothing
     * can post to a dead screen.
     */
    public static Handler mainHandler;

    {
        // Runs before the constructor body and therefore before onCreate, so the defaults below
        // exist before any view listener can read them.
        ImageLoader2.init();
        selectedBootValue = "0";
        // Default player count follows the current mode; populateBootValues later checks the
        // matching radio button, which sets the count again through its listener.
        maxPlayers = ModeConfig.current.isTwoPlayerMode() ? 2 : 4;
        weakActivityRef = new WeakReference<>(this);
    }


    /**
     * Supplies the layout the base class inflates, so the findViewById calls in bindViews depend
     * on the ids in this layout.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_play_with_friends;
    }

    /**
     * Initialization phase
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first because it sets up the layout, the appConfig fields
        // read in bindViews, and the handler.
        super.onCreate(savedInstanceState);

        // Views must be bound before the share-code step below, which fills the join field and
        // clicks the join button.
        bindViews();
        // PlayingScreen reads the Ludo config (its dice timing), which no lobby has fetched on this path.
        if (!GameConfigManager.INSTANCE.isConfigured(Constants.GAME_NAME.LUDO)) GameConfigManager.INSTANCE.fetchConfig(Constants.GAME_NAME.LUDO);
        // A deep link that carries a share code starts the join immediately, and it still goes
        // through the debugging check in onClick.
        applyShareCodeFromIntent();

        // A distribution already cached by an earlier visit lets the chips be built at once;
        // otherwise a request goes out with an empty JSON payload, and a 2612 message carrying the
        // distribution rebuilds the chips.
        payoutDistribution = ChallengeManager.payoutDistribution;
        if (payoutDistribution == null) {
            JSONObject jsonObject = new JSONObject();
            AnalyticsLogger.send(jsonObject, "PWF_GET_PAYOUT_DISTRIBUTION");
        } else {
            populateBootValues();
        }
    }

    /**
     * Rebuilds the player radio state and the amount chips from payoutDistribution; this needs
     * bound views and is called from onCreate or after a 2612 message fills the distribution.
     */
    public void populateBootValues() {
        // setChecked fires the players group listener set in bindViews, so this also sets
        // maxPlayers and refreshes the win text.
        if (ModeConfig.current.isTwoPlayerMode()) {
            fourPlayerRadio.setVisibility(View.GONE);
            twoPlayerRadio.setChecked(true);
        } else {
            fourPlayerRadio.setVisibility(View.VISIBLE);
            fourPlayerRadio.setChecked(true);
        }

        // With no distribution, or in restricted mode, the amount picker is hidden and
        // selectedBootValue keeps its initial "0", so the check at the end hides the prize section
        // as well.
        if (payoutDistribution == null || DeviceUtils.isRestrictedMode(this)) {
            createRoomHeadingText.setVisibility(View.GONE);
            amountEditText.setVisibility(View.GONE);
            amountArrayLayout.setVisibility(View.GONE);
        } else {

            // The free-form amount field appears only when remote config allows variable-amount
            // tables and restricted mode is off; otherwise its visibility is left as the layout
            // set it.
            ZupeeApplication application = (ZupeeApplication) getApplicationContext();
            if (application != null) {
                RemoteConfig helper = application.analyticsHelper;
                if (helper != null && helper.isAllowVariableAmountTable() && !DeviceUtils.isRestrictedMode(this)) {
                    amountEditText.setVisibility(View.VISIBLE);
                }
            }

            amountArrayLayout.setVisibility(View.VISIBLE);
            createRoomHeadingText.setVisibility(View.VISIBLE);
            // Only the first three boot values get an amount chip
            int index = 0;
            // Example: boot values "10", "25", "50", "100" give chips for 10, 25 and 50; the first
            // becomes the selection, so selectedBootValue is "10" and the prize section is shown.
            for (String bootValue : payoutDistribution.getBootValues()) {
                if (index == 3) {
                    break;
                }
                TextView amountView = (TextView) LayoutInflater.from(PlayWithFriends.this)
                        .inflate(R.layout.amount_view, null, false);
                // The chip shows a formatted amount, while the raw boot value is captured in the
                // click listener, so selection never depends on parsing the label.
                amountView.setText(DeviceUtils.formatAmount(bootValue, DeviceUtils.isRestrictedMode(PlayWithFriends.this)));

                // Marks a chip that matches the current selection; the first chip is forced to
                // selected further down whatever this check decides.
                if (selectedBootValue != null && selectedBootValue.equals(bootValue)) {
                    amountView.setBackground(getResources().getDrawable(R.drawable.button_amount_selected));
                } else {
                    amountView.setBackground(getResources().getDrawable(R.drawable.button_amount_active));
                }
                amountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundPlayer.playClick();
                        // Clearing the typed amount fires the amount field watcher, which restores
                        // the old chip. The lines below then overwrite that, so the order matters:
                        // move this call after them and the old chip would end up selected again.
                        amountEditText.setText("");
                        // Only the previously selected chip is reset, and only when it differs
                        // from the tapped one, so tapping the same chip twice keeps it
                        // highlighted.
                        if (selectedAmountView != null && selectedAmountView != amountView) {
                            selectedAmountView.setBackground(getResources().getDrawable(R.drawable.button_amount_active));
                        }
                        selectedBootValue = bootValue;
                        amountView.setBackground(getResources().getDrawable(R.drawable.button_amount_selected));
                        selectedAmountView = amountView;
                        // A chip tap always leaves a usable amount, so create is re-enabled even
                        // if something else had disabled it.
                        createRoomButton.setEnabled(true);

                        // A free room has no prize pool, so the distribution link and prize icon
                        // are hidden; a paid amount shows them, except that the icon stays hidden
                        // in restricted mode.
                        if (selectedBootValue.equals("0")) {
                            prizeDistributionLayout.setVisibility(View.GONE);
                            prizeSmallImage.setVisibility(View.GONE);
                        } else {
                            prizeDistributionLayout.setVisibility(View.VISIBLE);
                            if (!DeviceUtils.isRestrictedMode(PlayWithFriends.this)) {
                                prizeSmallImage.setVisibility(View.VISIBLE);
                            }
                            updateWinText();
                        }
                    }
                });
                // The first chip is always the default selection, so selectedBootValue ends up as
                // the first boot value rather than "0" whenever any chips exist.
                if (index == 0) {
                    selectedBootValue = bootValue;
                    selectedAmountView = amountView;
                    amountView.setBackground(getResources().getDrawable(R.drawable.button_amount_selected));
                }

                amountArrayLayout.addView(amountView);
                index++;
            }

        }

        // Final prize-section state for whatever selection the steps above left, including the "0"
        // default when no chips were built.
        if (selectedBootValue.equals("0")) {
            prizeDistributionLayout.setVisibility(View.GONE);
            prizeSmallImage.setVisibility(View.GONE);
        } else {
            prizeDistributionLayout.setVisibility(View.VISIBLE);
            if (!DeviceUtils.isRestrictedMode(PlayWithFriends.this)) {
                prizeSmallImage.setVisibility(View.VISIBLE);
            }
            updateWinText();
        }

    }

    /**
     * Reads an optional share code from the launching intent; a null or empty code leaves the join
     * field untouched.
     */
    public void applyShareCodeFromIntent() {
        String shareCode = getIntent().getStringExtra("shareCode");
        if (!TextUtils.isEmpty(shareCode)) {
            joinRoomAmountEditText.setText(shareCode);
            joinRoomButton.performClick();
        }
    }

    /**
     * Each known message code is handled in its own block. Most paths fall through to return
     * false, and the join and create branches return early once they connect or fail.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // Codes the base activity consumes are not seen here at all.
        if (super.handleMessage(msg))
            return true;

        // The payload is a JSON string whose message field becomes the progress text; malformed
        // JSON is logged and no dialog is shown.
        if (msg.what == 70) {
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                showProgressDialog(jsonObject.optString("message"));
            } catch (JSONException e1) {
                ErrorLogger.logException(e1);
            }
        }

        if (msg.what == 71) {
            hideProgressDialog();
        }

        // Opens the profile screen with the raw payload; REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one.
        if (msg.what == 1004) {
            hideProgressDialog();
            Intent intent2 = new Intent(PlayWithFriends.this, ProfileActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent2.putExtra("data", msg.obj.toString());
            launchActivity(intent2, false);
        }

        if (msg.what == 1054) {
            hideProgressDialog();
            Intent intent2 = new Intent(PlayWithFriends.this, Activity_Notifications.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent2.putExtra("data", msg.obj.toString());
            launchActivity(intent2, false);
        }

        // Join-by-code reply: success must be true and data must be present, or else the reply's
        // error text is shown under the join field.
        if (msg.what == 2613) {
            try {
                hideProgressDialog();
                if (msg.obj != null && msg.obj != null) {
                    JsonObject jsonObject = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();

                    if (jsonObject != null && jsonObject.get("success").getAsBoolean() && jsonObject.has("data")) {

                        // Room details are mapped with the shared ChallengeManager mapper and kept
                        // in tableInfo for the launch and analytics code.
                        RoomResponse.RoomDetails roomDetails = ChallengeManager.jsonMapper.fromJson(
                                jsonObject.get("data").toString(),
                                RoomResponse.RoomDetails.class);
                        tableInfo = roomDetails;
                        // A room without a gameplay server is treated as a wrong code and shown as
                        // such to the user.
                        if (tableInfo == null || tableInfo.getGameplayServer() == null) {
                            errorJoinCodeText.setVisibility(View.VISIBLE);
                            errorJoinCodeText.setText(getString(R.string.please_enter_correct_room_code));
                            return false;
                        }
                        // A zero entry fee needs no balance or seat flow, so the socket is pointed
                        // at the room's server and connected directly as a join.
                        if (tableInfo != null && tableInfo.getBootvalueInRupees() == 0) {

                            String gameplayServerUrl = tableInfo.getGamePlaySocketUrl();
                            if (TextUtils.isEmpty(gameplayServerUrl)) {
                                ErrorLogger.logException(new Exception("Playwithfriends::ValidateRoomCode::Gameplay url empty"));
                                return false;
                            }
                            gameManager.initGameSocket(gameplayServerUrl);
                            // The ng values are copied onto the socket only when the server sent
                            // them: -1 and an empty string mean "not provided", so earlier values
                            // stay.
                            if (tableInfo.getNg_idx() != -1)
                                gameManager.gameSocket.ngIdx = tableInfo.getNg_idx();
                            if (!TextUtils.isEmpty(tableInfo.getNg_ipx()))
                                gameManager.gameSocket.ngIpx = tableInfo.getNg_ipx();
                            connectToGameServer(true);
                            return true;

                        } else if (tableInfo != null && !tableInfo.isBalanceInsufficient()) {
                            String gameplayServerUrl = tableInfo.getGamePlaySocketUrl();
                            if (TextUtils.isEmpty(gameplayServerUrl)) {
                                ErrorLogger.logException(new Exception("ActivityCountdown::GameStarted::Gameplay url empty"));
                                return false;
                            }
                            gameManager.initGameSocket(gameplayServerUrl);
                            if (tableInfo.getNg_idx() != -1)
                                gameManager.gameSocket.ngIdx = tableInfo.getNg_idx();
                            if (!TextUtils.isEmpty(tableInfo.getNg_ipx()))
                                gameManager.gameSocket.ngIpx = tableInfo.getNg_ipx();
                            startGameRoom(true);
                        } else {
                            // Deposit is offered only when remote config exists and enables it,
                            // restricted mode is off and the mode is a cash game; otherwise the
                            // insufficient-balance dialog routes to the tournament lobby or to
                            // referrals.
                            if (((ZupeeApplication) getApplicationContext()).analyticsHelper != null && ((ZupeeApplication) getApplicationContext()).analyticsHelper.isDepositEnabled() && !DeviceUtils.isRestrictedMode(PlayWithFriends.this) && ModeConfig.isCashGame()) {
                                Intent intent2 = new Intent(PlayWithFriends.this, DepositActivity.class);
                                intent2.putExtra("initiated_from", "pwf");
                                intent2.putExtra("openAddMoneyFlow", true);
                                intent2.putExtra("isJoinRoom", false);
                                // Request code 101 is handled in onActivityResult, which retries
                                // the join or the create when the returned intent reports success.
                                launchActivityForResult(intent2, 101);

                            } else
                                new InsufficientBalanceDialog(this, new DialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                                        intent.putExtra("isPrivateTable", true);
                                        launchActivity(intent, true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        Intent intent2 = new Intent(getApplicationContext(), ActivityReferral.class);
                                        intent2.putExtra("initiated_from", "insufficient_money_pwf");
                                        launchActivity(intent2, true);
                                    }
                                }).showDialog();
                        }

                    } else {
                        errorJoinCodeText.setVisibility(View.VISIBLE);
                        errorJoinCodeText.setText(jsonObject.get("error").getAsString());
                    }
                }
            } catch (JsonParseException e1) {
                ErrorLogger.logException(e1);
            }
        }

        // Create-room reply, handled like the join reply, except that the free-room decision uses
        // the local selection rather than the server's boot value.
        if (msg.what == 2614) {
            try {
                hideProgressDialog();
                if (msg.obj != null && msg.obj != null) {
                    JsonObject jsonObject = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    if (jsonObject != null && jsonObject.get("success").getAsBoolean() && jsonObject.has("data")) {

                        RoomResponse.RoomDetails roomDetails = ChallengeManager.jsonMapper.fromJson(
                                jsonObject.get("data").toString(),
                                RoomResponse.RoomDetails.class);
                        tableInfo = roomDetails;

                        // A free room connects straight to the server as a creator (isJoinRoom
                        // false) without any balance check.
                        if (selectedBootValue.equals("0")) {
                            String gameplayServerUrl = tableInfo.getGamePlaySocketUrl();
                            if (TextUtils.isEmpty(gameplayServerUrl)) {
                                ErrorLogger.logException(new Exception("Playwithfriends::ValidateRoomCreation::Gameplay url empty"));
                                return false;
                            }
                            gameManager.initGameSocket(gameplayServerUrl);
                            if (tableInfo.getNg_idx() != -1)
                                gameManager.gameSocket.ngIdx = tableInfo.getNg_idx();
                            if (!TextUtils.isEmpty(tableInfo.getNg_ipx()))
                                gameManager.gameSocket.ngIpx = tableInfo.getNg_ipx();
                            connectToGameServer(false);
                            return false;
                        }

                        // A missing room, or one flagged for insufficient balance, goes to deposit
                        // with the entry fee attached, or else to the insufficient-balance dialog.
                        if (tableInfo == null || tableInfo.isBalanceInsufficient()) {
                            if (((ZupeeApplication) getApplicationContext()).analyticsHelper != null && ((ZupeeApplication) getApplicationContext()).analyticsHelper.isDepositEnabled() && !DeviceUtils.isRestrictedMode(PlayWithFriends.this) && ModeConfig.isCashGame()) {
                                Intent intent2 = new Intent(PlayWithFriends.this, DepositActivity.class);
                                intent2.putExtra("initiated_from", "pwf");
                                intent2.putExtra("openAddMoneyFlow", true);
                                intent2.putExtra("isJoinRoom", true);
                                intent2.putExtra("entryFee", tableInfo.getBootvalueInRupees());
                                launchActivityForResult(intent2, 101);
                            } else
                                new InsufficientBalanceDialog(this, new DialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                                        intent.putExtra("isPrivateTable", true);
                                        launchActivity(intent, true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        Intent intent2 = new Intent(getApplicationContext(), ActivityReferral.class);
                                        intent2.putExtra("initiated_from", "insufficient_money_pwf");
                                        launchActivity(intent2, true);
                                    }
                                }).showDialog();
                        } else {
                            String gameplayServerUrl = tableInfo.getGamePlaySocketUrl();
                            if (TextUtils.isEmpty(gameplayServerUrl)) {
                                ErrorLogger.logException(new Exception("Playwithfriends::ValidateRoomCreation::Gameplay url empty"));
                                return false;
                            }
                            gameManager.initGameSocket(gameplayServerUrl);
                            if (tableInfo.getNg_idx() != -1)
                                gameManager.gameSocket.ngIdx = tableInfo.getNg_idx();
                            if (!TextUtils.isEmpty(tableInfo.getNg_ipx()))
                                gameManager.gameSocket.ngIpx = tableInfo.getNg_ipx();
                            startGameRoom(false);
                        }
                    } else {
                        // In restricted mode the server's error text is replaced by a generic
                        // message.
                        errorCreateRoomText.setVisibility(View.VISIBLE);
                        if (!DeviceUtils.isRestrictedMode(PlayWithFriends.this)) {
                            errorCreateRoomText.setText(jsonObject.get("error").getAsString());
                        } else {
                            errorCreateRoomText.setText(getString(R.string.some_error_occured));
                        }
                    }
                }
            } catch (JsonParseException e1) {
                ErrorLogger.logException(e1);
            }
        }

        // Payout distribution reply: on success the distribution is cached in ChallengeManager, so
        // later visits skip the request, and the chips are built; a reply without success changes
        // nothing.
        if (msg.what == 2612) {
            try {
                hideProgressDialog();
                if (msg.obj != null && msg.obj != null) {
                    JsonObject jsonObject = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    if (jsonObject != null) {
                        if (jsonObject.get("success").getAsBoolean()) {
                            payoutDistribution = ChallengeManager.jsonMapper.fromJson(
                                    jsonObject.get("payoutDistribution").toString(),
                                    PayoutDistribution.class);
                            ChallengeManager.payoutDistribution = payoutDistribution;
                            populateBootValues();
                        }
                    }
                }
            } catch (JsonParseException e1) {
                ErrorLogger.logException(e1);
            }
        }

        // Refreshes the header from the user store, for example after the lobby socket reconnects
        // from loadUserData.
        if (msg.what == 1055) {
            loadUserData();
        }

        return false;
    }

    /**
     * A new starter is created for each attempt, with tableInfo as it stands now, so tableInfo
     * must already hold the reply's room.
     */
    public void startGameRoom(boolean isJoinRoom) {
        gameRoomStarter = new GameRoomStarter(PlayWithFriends.this,
                isJoinRoom, false, this, tableInfo);
        gameRoomStarter.start();
    }

    /**
     * Only the deposit request (101) is handled, and a null result intent, for example on back
     * press, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (data != null) {
                // The join-or-create choice comes from the returned intent, and a missing flag
                // defaults to create.
                boolean isJoinTable = data.getBooleanExtra("isJoinRoom", false);
                if (data.getBooleanExtra("isSuccess", false)) {
                    if (isJoinTable) {
                        submitShareCode();
                    } else {
                        requestTableCreation();
                    }
                } else {
                    if (isJoinTable) {
                        errorJoinCodeText.setVisibility(View.VISIBLE);
                        errorJoinCodeText.setText(getString(R.string.payment_failed));
                    } else {
                        errorCreateRoomText.setVisibility(View.VISIBLE);
                        errorCreateRoomText.setText(getString(R.string.payment_failed));
                    }
                }
            }
        }
    }

    /**
     * Back always goes home rather than popping the activity stack.
     */
    @Override
    public void onBackPressed() {
        goHome();
    }

    /**
     * Binds the layout's views to fields and sets up their listeners.
     */

    public void bindViews() {
        // The two action buttons are bound and wired first; every click goes through onClick.
        joinRoomButton = findViewById(R.id.joinRoomBtn);
        createRoomHeadingText = findViewById(R.id.topHeadingCreateRoom);
        createRoomButton = findViewById(R.id.createRoomBtn);

        joinRoomButton.setOnClickListener(this);
        createRoomButton.setOnClickListener(this);

        profileImage = findViewById(R.id.ivUserProfilePic);
        userNameText = findViewById(R.id.tvUserName);
        magicButton = findViewById(R.id.btnMagic);
        settingsIcon = findViewById(R.id.btn_setting);
        errorJoinCodeText = findViewById(R.id.errorJoinCode);
        errorCreateRoomText = findViewById(R.id.errorAmountCreateRoom);
        howToPlayIcon = findViewById(R.id.ivHowToPlay);
        notificationIcon = findViewById(R.id.ivNotification);
        notificationCountText = findViewById(R.id.tvNotificationCount);
        dailyChallengeStatusIcon = findViewById(R.id.dailyChallengeStatus);
        notifButtonLayout = findViewById(R.id.notifBtnLyt);
        topBackIcon = findViewById(R.id.top_back);
        priceDistributionLink = findViewById(R.id.priceDistributionLink);
        // Underlines the whole link text, from index 0 to its length, so it reads as a link.
        SpannableString content = new SpannableString(getString(R.string.view_price_distribution));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        priceDistributionLink.setText(content);
        joinRoomLayout = findViewById(R.id.joinRoomLyt);
        createRoomLayout = findViewById(R.id.createRoomLyt);
        roomRadioGroup = findViewById(R.id.radioGroupRoom);
        playersRadioGroup = findViewById(R.id.playersRadioGroup);
        prizeSmallImage = findViewById(R.id.prizeSmallIv);
        prizeDistributionLayout = findViewById(R.id.prizeDistributionLyt);
        homeButton = findViewById(R.id.homeBtn);
        dailyChallengeButton = findViewById(R.id.dailyChallengeBtn);
        referEarnButton = findViewById(R.id.referEarnBtn);
        homeTitleText = findViewById(R.id.homeTitle);
        challengeTitleText = findViewById(R.id.challengeTitle);
        referEarnTitleText = findViewById(R.id.referEarnTitle);
        challengeGroup = findViewById(R.id.challengeGroup);
        referEarnGroup = findViewById(R.id.referEarnGroup);
        prizeBaseText = findViewById(R.id.priceDistributionBaseText);
        twoPlayerRadio = findViewById(R.id.twoPlayerRbtn);
        fourPlayerRadio = findViewById(R.id.fourPlayerRbtn);

        notificationIcon.setOnClickListener(this);
        howToPlayIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        magicButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        priceDistributionLink.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        dailyChallengeButton.setOnClickListener(this);
        referEarnButton.setOnClickListener(this);

        // Titles from appConfig override the layout text only when they are set.
        if (appConfig.homeButtonTitle != null)
            homeTitleText.setText(appConfig.homeButtonTitle);

        if (appConfig.challengesButtonTitle != null)
            challengeTitleText.setText(appConfig.challengesButtonTitle);

        if (appConfig.referAndEarnButtonTitle != null)
            referEarnTitleText.setText(appConfig.referAndEarnButtonTitle);

        // When daily challenges are on, the badge follows the challenge state with this activity
        // as lifecycle owner, so updates stop when the screen goes away.
        if (appConfig.isDailyChallengeEnabled) {
            challengeGroup.setVisibility(View.VISIBLE);
            ChallengeManager.dailyChallenge.observe(this, this::updateChallengeBadge);
        } else {
            challengeGroup.setVisibility(View.GONE);
        }

        if (appConfig.isReferNavigationIconEnabled) {
            referEarnGroup.setVisibility(View.VISIBLE);
        } else {
            referEarnGroup.setVisibility(View.GONE);
        }

        // Join mode is shown by default, and the room radio group switches between the two panels.
        joinRoomLayout.setVisibility(View.VISIBLE);

        roomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPlayer.playClick();
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.createRoomRbtn:
                        createRoomLayout.setVisibility(View.VISIBLE);
                        joinRoomLayout.setVisibility(View.GONE);
                        break;
                    case R.id.joinRoomRbtn:
                        createRoomLayout.setVisibility(View.GONE);
                        joinRoomLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Every change of player count refreshes the win text; ids not listed leave maxPlayers as
        // it was.
        playersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPlayer.playClick();
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.fourPlayerRbtn:
                        maxPlayers = 4;
                        break;
                    case R.id.threePlayerRbtn:
                        maxPlayers = 3;
                        break;
                    case R.id.twoPlayerRbtn:
                        maxPlayers = 2;
                        break;
                }
                updateWinText();
            }
        });

        amountEditText = findViewById(R.id.amountEditText);
        joinRoomAmountEditText = findViewById(R.id.amountEditTextJoinRoom);
        amountArrayLayout = findViewById(R.id.flexBoxAmountArray);
        // The typed amount replaces the chip selection: its text becomes selectedBootValue as is,
        // and the highlighted chip is dimmed while text is present.
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedBootValue = s.toString();
                if (selectedAmountView != null) {
                    selectedAmountView.setBackground(getResources().getDrawable(R.drawable.button_amount_active));
                }
                // Clearing the field restores the last chip. Its value is read back from the
                // label: a label made of the currency string, a space and 25 splits, with a limit
                // of 2, into a second part of "25"; a label without the currency prefix is used
                // whole.
                if (s.toString().equals("")) {
                    if (selectedAmountView != null) {
                        selectedAmountView.setBackground(getResources().getDrawable(R.drawable.button_amount_selected));
                        selectedBootValue = selectedAmountView.getText().toString().contains(getString(R.string.Rs) + " ") ?
                                selectedAmountView.getText().toString().split(getString(R.string.Rs) + " ", 2)[1] : selectedAmountView.getText().toString();
                        prizeDistributionLayout.setVisibility(View.VISIBLE);
                        if (!DeviceUtils.isRestrictedMode(PlayWithFriends.this)) {
                            prizeSmallImage.setVisibility(View.VISIBLE);
                        }
                        updateWinText();
                    } else {
                        prizeDistributionLayout.setVisibility(View.GONE);
                        prizeSmallImage.setVisibility(View.GONE);
                    }
                } else {
                    prizeDistributionLayout.setVisibility(View.GONE);
                    prizeSmallImage.setVisibility(View.GONE);
                }
                // Editing the amount also clears the join error text.
                errorJoinCodeText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The join field holds the share code, and editing it clears the stale join error.
        joinRoomAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorJoinCodeText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Theme and user data come after binding because loadUserData resizes topBackIcon and
        // fills the header views.
        ThemeHelper.apply();
        loadUserData();

        // INVISIBLE rather than GONE keeps the wallet and notification slots in the layout while
        // hiding them.
        if (DeviceUtils.isRestrictedMode(PlayWithFriends.this)) {
            magicButton.setVisibility(View.INVISIBLE);
            notifButtonLayout.setVisibility(View.INVISIBLE);
        } else {
            magicButton.setVisibility(View.VISIBLE);
            notifButtonLayout.setVisibility(View.VISIBLE);
        }

        if (appConfig != null && howToPlayIcon != null && appConfig.howToPlayEnabled) {
            howToPlayIcon.setVisibility(View.VISIBLE);
        } else {
            if (howToPlayIcon != null) {
                howToPlayIcon.setVisibility(View.GONE);
            }
        }

        // A static flag set elsewhere hides both the home button and its title.
        if (ChallengeManager.hideHomeButton) {
            homeButton.setVisibility(View.GONE);
            homeTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * The format gets (maxPlayers - 1, maxPlayers), so 4 players shows 3 and 4 and 2 players shows
     * 1 and 2; any other count leaves the text unchanged.
     */
    public void updateWinText() {
        switch (maxPlayers) {
            case 2:
                prizeBaseText.setText(String.format(getString(R.string.out_of_win), 1, 2));
                break;
            case 3:
                prizeBaseText.setText(String.format(getString(R.string.out_of_win), 2, 3));
                break;
            case 4:
                prizeBaseText.setText(String.format(getString(R.string.out_of_win), 3, 4));
                break;
            default:
                break;
        }
    }

    /**
     * Every branch but the daily challenge one plays the click sound first; the daily challenge
     * branch logs its event before the sound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                SoundPlayer.playClick();
                launchActivity(new Intent(this, Activity_Dashboard_Setting.class).putExtra("initiated_from", "pwf"), false);
                break;

            case R.id.ivNotification: {
                SoundPlayer.playClick();
                // The notification request needs a network and a loaded user JSON; with a network
                // but no user data the tap does nothing.
                if (ZupeeApplication.isNetworkConnected()) {
                    JSONObject msg = new JSONObject();
                    if (gameManager.userStore.getUserJson() != null && gameManager.userStore.getUserJson().length() > 0) {
                        showProgressDialog(getResources().getString(R.string.please_wait));
                        AnalyticsLogger.send(msg, "NRD");
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.internet_required), getResources().getString(R.string.internet_required_title));
                }
                break;
            }
            case R.id.btnMagic: {
                SoundPlayer.playClick();
                // With no network or no user data, the wallet tap is silently ignored.
                if (ZupeeApplication.isNetworkConnected() && gameManager.userStore.getUserJson() != null && gameManager.userStore.getUserJson().length() > 0) {
                    Intent intent = new Intent(this, WalletActivity.class);
                    intent.putExtra("initiated_from", "pwf");
                    launchActivity(intent, false);
                }
                break;
            }

            case R.id.joinRoomBtn:
                SoundPlayer.playClick();

                // When appConfig asks for it and ADB is enabled, both join and create are blocked
                // behind the debugging warning.
                if (appConfig != null && appConfig.checkForADB && DeviceUtils.isAdbEnabled(this)) {
                    showUsbDebuggingWarning();
                } else {
                    submitShareCode();
                }
                break;

            case R.id.createRoomBtn:
                SoundPlayer.playClick();

                if (appConfig != null && appConfig.checkForADB && DeviceUtils.isAdbEnabled(this)) {
                    showUsbDebuggingWarning();
                } else {
                    requestTableCreation();
                }
                break;

            case R.id.ivHowToPlay:
                SoundPlayer.playClick();
                Intent intent = new Intent(this, Activity_HowToPlayVideo.class);
                intent.putExtra("isTimeBasedLudo", true);
                launchActivity(intent, false);
                break;

            case R.id.ivUserProfilePic:
                SoundPlayer.playClick();
                if (ZupeeApplication.isNetworkConnected()) {
                    // The profile request carries the current uid under uidForProfile; a failed
                    // put is logged and the request is still sent.
                    if (gameManager.userStore.getUserJson() != null && gameManager.userStore.getUserJson().length() > 0) {
                        JSONObject msg = new JSONObject();
                        try {
                            msg.put("uidForProfile", UserSession2.instance.getUid());
                        } catch (JSONException e1) {
                            ErrorLogger.logException(e1);
                        }
                        showProgressDialog(getResources().getString(R.string.please_wait));
                        AnalyticsLogger.send(msg, "MP");
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.internet_required), getResources().getString(R.string.internet_required_title));
                }

                // The profile-click event is pushed whether or not the request above went out.
                Map<String, Object> m = new HashMap<>();
                m.put("uid", UserSession2.instance.getUid());
                m.put("packageName", "in.ludo.supremegold");
                m.put("date", new Date(TimeUtils.now()));
                m.put("initiated_from", "pwf");
                AnalyticsManager.getInstance().getTracker(PlayWithFriends.this).pushEvent(AnalyticsManager.getInstance().profileClickEvent, m);

                break;

            case R.id.priceDistributionLink:
                SoundPlayer.playClick();
                // The distribution is looked up by the selected boot value as a string key, so a
                // typed amount with no matching entry passes null to the dialog.
                priceDistributionDialog = new TableInfoDialog(PlayWithFriends.this,
                        payoutDistribution.getDistribution().get(selectedBootValue),
                        selectedBootValue, maxPlayers, "");
                priceDistributionDialog.showDistribution();
                break;

            case R.id.homeBtn:
                SoundPlayer.playClick();
                goHome();
                break;

            case R.id.referEarnBtn:
                SoundPlayer.playClick();
                Intent referEarnIntent = new Intent(PlayWithFriends.this, ActivityReferral.class);
                referEarnIntent.putExtra("initiated_from", "pwf_cta");
                launchActivity(referEarnIntent, false);
                break;

            case R.id.dailyChallengeBtn:
                Map<String, Object> map = new HashMap<>();
                map.put("uid", UserSession2.instance.getUid());
                map.put("packageName", "in.ludo.supremegold");
                map.put("date", new Date(TimeUtils.now()));
                map.put("initiated_from", "pwf");
                AnalyticsManager.getInstance().getTracker(ZupeeApplication.getAppContext()).pushEvent(
                        "EVENT_CLICK_LIVE_CHALLENGE", map);
                SoundPlayer.playClick();
                Intent dailyChallengeIntent = new Intent(PlayWithFriends.this, DailyChallengeActivity.class);
                // CLEAR_TOP reuses an existing challenge screen in the stack and removes the
                // activities above it.
                dailyChallengeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchActivity(dailyChallengeIntent, true);
                break;

        }
    }

    /**
     * Validates the share code locally and sends it for verification; the 2613 message handles the
     * reply.
     */
    public void submitShareCode() {

        // Codes shorter than 4 characters only reveal the error label, and no request is sent.
        if (joinRoomAmountEditText.getText().toString().length() < 4) {
            errorJoinCodeText.setVisibility(View.VISIBLE);
        } else {
            errorJoinCodeText.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shareCode", joinRoomAmountEditText.getText().toString());
            } catch (JSONException e1) {
                ErrorLogger.logException(e1);
            }
            showProgressDialog(getString(R.string.please_wait));
            AnalyticsLogger.send(jsonObject, "PWF_VERIFY_SHARE_CODE");
        }
    }

    /**
     * Sends the selected amount and player count for verification; the 2614 message handles the
     * reply.
     */
    public void requestTableCreation() {
        // An empty selection, for example after the amount field is cleared with no chip, is sent
        // as a free room.
        if (TextUtils.isEmpty(selectedBootValue)) {
            selectedBootValue = "0";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // A value that is not a number, such as "12a", makes parseLong throw. The catch logs
            // it, and because the exception comes before maximumPlayers is added, the request is
            // sent with an empty payload.
            jsonObject.put("bootValue", Long.parseLong(selectedBootValue));
            jsonObject.put("maximumPlayers", maxPlayers);
        } catch (Exception e1) {
            ErrorLogger.logException(e1);
        }
        showProgressDialog(getString(R.string.please_wait));
        AnalyticsLogger.send(jsonObject, "PWF_VERIFY_TABLE_CREATIONS_DETAILS");
    }

    /**
     * The static handler is cleared before teardown so no message posted through it reaches this
     * destroyed screen.
     */
    @Override
    public void onDestroy() {
        mainHandler = null;
        super.onDestroy();
        ActivityTracker.getInstance().unregister(weakActivityRef);
    }

    /**
     * Registers with the tracker on each resume and refreshes the badge, since notifications may
     * have changed while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.getInstance().register(weakActivityRef);
        updateNotificationBadge();
    }

    /**
     * The base class creates the handler; this publishes it through the static field.
     */
    @Override
    public void initHandler() {
        super.initHandler();
        mainHandler = handler;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Sizes the top banner from the screen width: height is width / 4.1 truncated, so a width of
     * 1080 gives 263. It then fills the header, or reconnects the lobby socket when no user JSON
     * is loaded.
     */
    public final void loadUserData() {
        logDebug("set Userata ::: " + (gameManager.userStore.getUserJson() != null));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) topBackIcon
                .getLayoutParams();
        layoutParams1.height = (int) (gameManager.screenWidth / 4.1);
        layoutParams1.width = gameManager.screenWidth;

        if (gameManager.userStore.getUserJson() != null && gameManager.userStore.getUserJson().length() > 0) {
            loadProfilePicture(profileImage);
            userNameText.setText(UserSession2.instance.getUserName());
            ZupeeApplication application = (ZupeeApplication) getApplicationContext();
            if (application.sessionManager != null) {
                // The shown balance is the sum of actual, added and bonus coins, formatted for
                // restricted mode when that is on.
                magicButton.setText(DeviceUtils.formatCoins(application.sessionManager.getUserDetail().getActualCoins() +
                        application.sessionManager.getUserDetail().getAddedCoins() +
                        application.sessionManager.getUserDetail().getBonusCoins(), DeviceUtils.isRestrictedMode(this)));
            }
            updateNotificationBadge();
        } else {
            logDebug("set Userata ::: 2 " + (gameManager.userStore.getUserJson() != null));
            ErrorLogger.log("Calling socket connection from PWF on Setting User Data and Signup Data null");
            gameManager.lobbySocket.connect(getString(R.string.reconnecting));
        }
    }

    /**
     * The first argument is the message and the second the title; any dialog already showing is
     * closed first so they never stack.
     */
    public void showErrorDialog(String string, String title) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.close();
        }
        errorDialog = new LoadingDialog(this, new DialogListener() {
            @Override
            public void onConfirm() {
                SoundPlayer.playClick();
                errorDialog.close();
            }

            @Override
            public void onCancel() {

            }
        });
        errorDialog.showDialog();
        errorDialog.setContent(title, string, getString(R.string.ok)
                , null);
    }

    /**
     * The server URL is captured when this is called, so later changes to the socket do not alter
     * what the playing screen receives.
     */
    @Override
    public void connectToGameServer(final boolean isJoinRoom) {
        final String gameserverUrl = gameManager.gameSocket.serverUrl;

        connectionListener = new GameSocketListener() {
            @Override
            public void onConnectionEstablished() {
                ErrorLogger.log("Connection established in PWF Screen");
            }

            @Override
            public void onConnectionFailed() {
                ErrorLogger.log("Connection Failed in PWF Screen");
            }

            // Only authentication launches the game; an established or failed connection is just
            // logged.
            @Override
            public void onAuthenticated() {
                ErrorLogger.log("Connection Authenticated in PWF Screen");
                try {
                    JSONObject jsonObject = new JSONObject();
                    Intent intent = new Intent(PlayWithFriends.this, PlayingScreen.class);
                    intent.putExtra("_ip", true);
                    intent.putExtra("en", isJoinRoom ? "PWF_FIND_TABLE_AND_JOIN" : "CREATE_PWF_TABLE");
                    intent.putExtra("isOnline", true);
                    intent.putExtra("gameServerUrl", gameserverUrl);
                    JSONObject joTableData = new JSONObject();
                    // Joining passes only the share code, while creating passes TableData with
                    // boot value, game type, player count and uid, taken from tableInfo when
                    // present and from the local selection otherwise.
                    if (isJoinRoom) {
                        jsonObject.put("shareCode", joinRoomAmountEditText.getText().toString());
                        intent.putExtra("data", jsonObject.toString());
                        intent.putExtra("isJoinRoom", false);
                    } else {
                        intent.putExtra("isJoinRoom", true);
                        jsonObject.put("bv", tableInfo == null ? selectedBootValue : tableInfo.getBootvalueInRupees());
                        jsonObject.put("gt", "normal");
                        jsonObject.put("np", tableInfo == null ? maxPlayers : tableInfo.getMaximumPlayers());
                        jsonObject.put("uid", UserSession2.instance.getUid());
                        joTableData.put("TableData", jsonObject);
                        intent.putExtra("data", joTableData.toString());
                    }

                    launchActivity(intent, true);

                } catch (JSONException e1) {
                    ErrorLogger.logException(e1);
                }

                Map<String, Object> map = new HashMap<>();
                map.put("uid", UserSession2.instance.getUid());
                map.put("date", new Date(TimeUtils.now()));
                map.put("maximumPlayers", tableInfo == null ? maxPlayers : tableInfo.getMaximumPlayers());
                map.put("entry_fee", tableInfo == null ? selectedBootValue : tableInfo.getBootvalueInRupees());
                // The prize pot is looked up by the maximum player count as a string, so 4 players
                // reads the "4" entry, and it is added only when that key exists.
                if (tableInfo != null) {
                    map.put("tbid", tableInfo.getTableId());
                    String key = String.valueOf(tableInfo.getMaximumPlayers());
                    if (tableInfo.getPayoutDistribution() != null && tableInfo.getPayoutDistribution().containsKey(key)) {
                        map.put("prize_pot", tableInfo.getPayoutDistribution().get(key));
                    }
                }
                map.put("packageName", "in.ludo.supremegold");
                AnalyticsManager.getInstance().getTracker(PlayWithFriends.this).pushEvent(AnalyticsManager.getInstance().pwfGameStartEvent, map);
            }
        };

        // The listener is installed before connect so that no connection callback can arrive with
        // the old listener.
        gameManager.gameSocket.setListener(connectionListener);
        gameManager.gameSocket.connect(getResources().getString(R.string.gp_connecting));
    }

    /**
     * Only a Success resource carries a challenge; loading or error states, like a null challenge,
     * clear the badge icon.
     */
    public final void updateChallengeBadge(Resource<DailyChallenge> challengeResource) {
        DailyChallenge dailyChallengeLocal = null;
        if (challengeResource instanceof Resource.Success) {
            dailyChallengeLocal = (DailyChallenge) ((Resource.Success) challengeResource).getData();
        }

        if (dailyChallengeLocal != null) {

            switch (dailyChallengeLocal.getStatus()) {

                case NOT_JOINED:
                case JOINED:
                    // Live challenges show an animated badge and completed ones a claim badge,
                    // with memory and disk caching turned off for both.
                    Glide.with(this).asGif().load(R.drawable.challenge_live_now).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(dailyChallengeStatusIcon);
                    break;

                case COMPLETED:
                    Glide.with(this).load(R.drawable.challenge_claim_reward).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(dailyChallengeStatusIcon);
                    break;

                case CLAIMED:
                case NOT_STARTED:
                case ENDED:
                    dailyChallengeStatusIcon.setImageDrawable(null);
                    break;

                default:
                    break;

            }
        } else {
            dailyChallengeStatusIcon.setImageDrawable(null);
        }

    }

    /**
     * Hides the badge entirely at zero or below instead of showing a 0.
     */
    public void updateNotificationBadge() {
        if (gameManager.notificationCount > 0) {
            notificationCountText.setVisibility(View.VISIBLE);
            notificationCountText.setText(String.valueOf(gameManager.notificationCount));
        } else {
            notificationCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the coin total the same way as loadUserData, and skips the update when the
     * session or the button is not available.
     */
    @Override
    public void refreshWalletBalance() {
        ZupeeApplication application = (ZupeeApplication) getApplicationContext();
        if (application.sessionManager != null && magicButton != null)
            magicButton.setText(DeviceUtils.formatCoins(application.sessionManager.getUserDetail().getActualCoins() +
                    application.sessionManager.getUserDetail().getAddedCoins() +
                    application.sessionManager.getUserDetail().getBonusCoins(), DeviceUtils.isRestrictedMode(this)));
    }

    @Override
    public void onSeatChanged(boolean seatChanged) {

    }

    /**
     * Uses the configured message when appConfig provides one, and the built-in string otherwise.
     */
    public final void showUsbDebuggingWarning() {
        final String debuggingMessage = appConfig.disableUsbDebuggingMessage == null ?
                getString(R.string.disable_usb_debugging) : appConfig.disableUsbDebuggingMessage;

        AlertDialogBuilder builder = new AlertDialogBuilder(this, 1);
        builder.setTitleText(getString(R.string.error));
        builder.setMessageText(debuggingMessage);
        // The positive button dismisses the dialog and opens the developer options screen; if
        // launching it throws, for example when no activity handles that settings action, the
        // exception is only logged.
        builder.setPositiveButton(getResources().getString(R.string.disable),
                (dialogInterface) -> {
                    SoundPlayer.playClick();
                    dialogInterface.dismiss();
            try {
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            } catch (Exception e1) {
                ErrorLogger.logException(e1);
            }
        });
        builder.show();
    }

}
