/*
 * Shows a list of notifications that arrive as JSON in the launching intent, and lets the user
 * open one, dismiss one, or clear them all. onCreate binds the views, wires the back and clear-all
 * buttons, then parses the "data" extra into the request list. The inner adapter holds that same
 * list object. Tapping a row routes to the wallet or the tournament lobby according to the
 * notification type. Dismissing a row removes it locally and logs an analytics event. Clear-all
 * shows a progress dialog that handleMessage hides when a result message arrives. A shared
 * last-click timestamp makes row taps right after a dismiss be ignored.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.google.gson.JsonIOException;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.ChallengeManager;
import unnamed.ImageLoader2;
import com.google.gson.JsonParser;
import unnamed.DebugLog2;
import unnamed.AnalyticsLogger;
import unnamed.GameManager;
import unnamed.SoundPlayer;
import unnamed.NotificationClickListener;
import unnamed.NotificationResponse;
import unnamed.NotificationItemAnimator;
import unnamed.TimeFormatter;

@Instrumented
public class Activity_Notifications  extends  BaseActivityCompat implements View.OnClickListener, NotificationClickListener
{
    /**
     * Image loader used by the adapter to fetch profile pictures into each row.
     */
    public final ImageLoader2 configProps = ImageLoader2.getInstance();
    /**
     * Created by the adapter constructor, so it is null until a non-empty list has been loaded;
     * onBindViewHolder uses it to format each row's createdAt.
     */
    public TimeFormatter helper;
    /**
     * Shared game state whose notificationCount is decremented per dismissed row and zeroed after
     * a successful clear-all.
     */
    public GameManager userState = GameManager.getInstance();
    public Activity_Notifications.NotificationAdapter adapter;
    public RecyclerView mRecyclerView;
    public LinearLayout noNotificationLayout;
    public ImageView backBtn;
    public TextView titleToolbar;
    public Button btnClearAll;

    /**
     * Parsed notifications; loadNotifications passes this exact list to the adapter, so changes
     * through either reference are seen by both.
     */
    public ArrayList<NotificationResponse.Request> request = new ArrayList<>();
    /**
     * Timestamp in elapsedRealtime milliseconds, shared by the 1000 ms debounce in onClick and the
     * 500 ms row-tap guard in the adapter.
     */
    public long mLastClickTime = 0;
    public WrapContentLinearLayoutManager layoutManager;

    /**
     * Static accessors let the inner adapter read and write the activity's fields through an
     * explicit instance.
     */
    public static TimeFormatter getHelper(Activity_Notifications notificationsActivity) {
        return notificationsActivity.helper;
    }

    public static TimeFormatter setHelper(Activity_Notifications notificationsActivity, TimeFormatter timeFormatter) {
        notificationsActivity.helper = timeFormatter;
        return timeFormatter;
    }

    public static ImageLoader2 getConfig(Activity_Notifications notificationsActivity) {
        return notificationsActivity.configProps;
    }

    public static long getLastClickTime(Activity_Notifications notificationsActivity) {
        return notificationsActivity.mLastClickTime;
    }

    public static long setLastClickTime(Activity_Notifications notificationsActivity, long time) {
        notificationsActivity.mLastClickTime = time;
        return time;
    }

    public static GameManager getUserState(Activity_Notifications notificationsActivity) {
        return notificationsActivity.userState;
    }

    /**
     * Logs a READ_NOTIFICATION event with the notification id, then navigates by type.
     * Wallet-related types open WalletActivity and finish this screen. The two tournament types
     * open the lobby and keep this screen. Any other type only gets the analytics event.
     */
    @Override
    public void onNotificationClicked(NotificationResponse.Request request) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notificationId" , request._id);
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
        AnalyticsLogger.log(jsonObject , "READ_NOTIFICATION");

        if (request.type.equals("REFERRAL_CODE_REDEMPTION_REFEREE")
                || request.type.equals("REFERRAL_CODE_REDEMPTION_REFERRER")
                || request.type.equals("SIGNUP_BONUS")
                || request.type.equals("TOURNAMENT_REFUND")
                || request.type.equals("REFERRAL_SUCCESS_REFERRER")) {

            Intent walletIntent = new Intent(Activity_Notifications.this , WalletActivity.class);
            walletIntent.putExtra("initiated_from" , "notifications_screen");
            launchActivity(walletIntent,false);
            finish();

        } else if (request.type.equals("TOURNAMENT_STARTING")
                || request.type.equals("TOURNAMENT_PLAYING_ON_DIFFRENT_TABLE")) {

            Intent intent = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
            // The game name is passed only when present, so the lobby gets no "gameName" extra for
            // a null or empty value.
            if (request.gameName != null && !request.gameName.isEmpty()) {
                intent.putExtra("gameName", request.gameName);
            }
            launchActivity(intent, true);

        }
    }


    /**
     * Shows a loading dialog and logs either CLEAR_NOTIFICATION with the single id or
     * CLEAR_ALL_NOTIFICATIONS with an empty payload. In the code shown, the dialog is hidden only
     * by handleMessage on a 71, 2726 or 2727 message.
     */
    public void clearNotifications(boolean addAll, String notificationId) {
        try {
            JSONObject jsonObject = new JSONObject();
            showProgressDialog(getResources().getString(R.string.loading));
            if (!addAll) {
                jsonObject.put("notificationId", notificationId);
                AnalyticsLogger.log(jsonObject , "CLEAR_NOTIFICATION");
            } else {
                AnalyticsLogger.log(jsonObject , "CLEAR_ALL_NOTIFICATIONS");
            }
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
    }




    /**
     * Must run before setupListeners and loadNotifications, which both dereference these views.
     */
    private void bindViews()
    {
        backBtn =  findViewById(R.id.backBtn);
        titleToolbar =  findViewById(R.id.titleToolbar);
        noNotificationLayout =  findViewById(R.id.noNotificationLayout);
        btnClearAll =  findViewById(R.id.btnClearAll);
        mRecyclerView  =  findViewById(R.id.recycler_view);
    }

    /**
     * Ignores clicks less than 1000 ms after the last recorded one; for example, clicks at 5000
     * and 5600 ms leave the timestamp at 5000.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
    }



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        boolean isFromTable = intent.getBooleanExtra("isFromTable", false);

        // Keeps the soft keyboard hidden whenever this screen gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Views are bound first because listener setup and list loading both touch them.
        bindViews();
        setupListeners();

        Intent intent1 = getIntent();
        String notificationsStr = intent1.getStringExtra("data");
        loadNotifications(notificationsStr);


        AnalyticsLogger.log(new JSONObject() , "NRC");

    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_notifications;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses the intent string with org.json first, so malformed input raises JSONException and is
     * only logged, leaving the views as inflated. It then re-serialises the object for Gson. A
     * missing data section gives an empty list. A list that is null or has no entries shows the
     * empty state and creates no adapter.
     */
    private void loadNotifications(String notificationsStr) {
        try {
            JSONObject jsonObject = new JSONObject(notificationsStr);
            NotificationResponse rl = ChallengeManager.gson.fromJson(jsonObject.toString(), NotificationResponse.class);
            if(rl != null && rl.getData() != null){
                request = rl.getData().getRequests();
            }else{
                request = new ArrayList<>();
            }

            if (request != null && request.size() > 0) {
                setEmptyState(false);
                // The adapter receives the same list object as the field, not a copy, so clearing
                // the field also clears the adapter's items.
                adapter = new NotificationAdapter(request, this);
                layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setItemAnimator(new NotificationItemAnimator());
                mRecyclerView.setAdapter(adapter);
            } else {
                setEmptyState(true);
            }
        } catch (JSONException e) {

            ErrorLogger.logError(e);

        }
    }

    /**
     * The superclass gets the first chance to handle the message; only if it declines are the
     * codes below checked. This method returns false in every branch reached here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        int what = msg.what;
        if (what == 70) {
            try {
                // The payload is parsed as JSON and its "message" field becomes the dialog text;
                // optString gives an empty string when the field is absent.
                showProgressDialog(new JSONObject(msg.obj.toString()).optString("message"));
            } catch (JSONException e2) {

                ErrorLogger.logError(e2);
            }

        } else if (what == 71) {
            hideProgressDialog();

        } else if (what == 2726) {
            hideProgressDialog();

            try {

                // Reads the boolean "success" field of a single-clear result; a success is only
                // logged, because the row was already removed when it was dismissed.
                boolean success = JsonParser.parseString(msg.obj.toString()).getAsJsonObject().get("success").getAsBoolean();
                if (success) {
                    DebugLog2.log("Activity_Notifications", "clear notification");

                }

            } catch (JsonIOException e) {
                ErrorLogger.logError(e);
            }
        }else if (what == 2727) {
            hideProgressDialog();

            try {

                // Reads the "success" field of a clear-all result; only on success are the list,
                // the adapter rows and the stored notification count reset.
                boolean success = JsonParser.parseString(msg.obj.toString()).getAsJsonObject().get("success").getAsBoolean();

                if (success) {
                    if (request != null) {
                        request.clear();
                    }
                    // Goes through the adapter so it switches the screen to the empty state after
                    // the list is cleared.
                    adapter.removeItems(0, true);
                    userState.notificationCount = 0;

                }
            } catch (JsonIOException e) {
                ErrorLogger.logError(e);
            }
        } else {

            // Pass any other message on to the game screen
            if(GamePlaySuperActivity.gameHandler != null){
                // A fresh Message is built with copyFrom because the incoming one belongs to the
                // current dispatch and cannot be sent again itself.
                Message message = new Message();
                message.copyFrom(msg);
                GamePlaySuperActivity.gameHandler.sendMessage(message);
            }
        }
        return false;
    }

    private void setupListeners() {

        titleToolbar.setText(getResources().getString(R.string.notifications_title));

        // Plays a click, closes the screen and slides it out to the right with no enter animation.
        backBtn.setOnClickListener((arg0) -> {
            SoundPlayer.playClick();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        });

        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                // Passes true and no id so clearNotifications logs the clear-all event.
                clearNotifications(true, null);
            }
        });
    }

    /**
     * True hides the list and the clear-all button and shows the empty layout; false does the
     * reverse.
     */
    public void setEmptyState(boolean b) {
        if (b) {
            btnClearAll.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            noNotificationLayout.setVisibility(View.VISIBLE);

        } else {

            btnClearAll.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNotificationLayout.setVisibility(View.GONE);
        }

    }




    ////////////////////////////Adapter

    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

        /**
         * Same list instance as the activity's request field when built from loadNotifications.
         */
        public ArrayList<NotificationResponse.Request> items;
        public NotificationClickListener listener;

        public NotificationAdapter(ArrayList<NotificationResponse.Request> items, NotificationClickListener listener) {
            this.items = items;
            this.listener = listener;
            // Installs the activity's time formatter, which onBindViewHolder needs before any row
            // is bound.
            setHelper(Activity_Notifications.this, new TimeFormatter(Activity_Notifications.this));
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, final int position) {

            NotificationResponse.Request request = items.get(position);
            holder.titleView.setText(request.title);
            holder.bodyView.setText(request.subtitle);
            holder.timeView.setText(getHelper(Activity_Notifications.this).format(request.createdAt));

            // Visibility is reset on every bind because recycled holders keep the state of the row
            // they last showed.
            holder.profileLayout.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);

            // A non-empty profile picture wins over the type icon: the image is loaded, the
            // profile layout is shown and the icon is hidden.
            if (request.profilePicture != null && !request.profilePicture.isEmpty()) {
                String str = request.profilePicture;
                getConfig(Activity_Notifications.this).load(Activity_Notifications.this, str, holder.profileImage, holder.progressBar);
                holder.profileLayout.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
            } else if (request.type.equals("REFERRAL_CODE_REDEMPTION_REFEREE")
                    || request.type.equals("REFERRAL_CODE_REDEMPTION_REFERRER")) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon1_refer));

            } else if (request.type.equals("SIGNUP_BONUS")) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon2_signup_bonus));

            } else if (request.type.equals("TOURNAMENT_PLAYING_ON_DIFFRENT_TABLE")){

                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.t_miss));

            } else if (request.type.equals("TOURNAMENT_STARTING")) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon3_tour_starting));

            } else if (request.type.equals("TOURNAMENT_REFUND")) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon4_tour_refund));

            } else if (request.type.equals("WINNING_BONUS")) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bonus_money_small));

            } else if (request.type.equals("WINNING_CASH")) {
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon6_win_cash));

            } else {
                // Unrecognised types fall back to the same icon as TOURNAMENT_STARTING.
                holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon3_tour_starting));
            }

            // On tablets the type icon is hidden whichever branch above ran.
            if (DeviceUtils.isTablet(getBaseContext())) {
                holder.iconView.setVisibility(View.GONE);
            }

            // Dismisses one row. Recording the click time first makes a row tap within the next
            // 500 ms return early. The removal uses getAdapterPosition because earlier removals
            // can shift this holder away from the position it was bound with.
            holder.cancelButton.setOnClickListener((view) -> {
                setLastClickTime(Activity_Notifications.this, SystemClock.elapsedRealtime());
                SoundPlayer.playClick();
                getUserState(Activity_Notifications.this).notificationCount--;
                clearNotifications(false, items.get(position)._id);
                removeItems(holder.getAdapterPosition(), false);
            });

            holder.parentLayout.setOnClickListener((view)-> {

                // Drops a tap that lands within 500 ms of the last recorded click, such as the
                // dismiss tap that just fired.
                if (SystemClock.elapsedRealtime() - getLastClickTime(Activity_Notifications.this) < 500) {
                    return;
                }
                SoundPlayer.playClick();
                if (listener != null) {
                    listener.onNotificationClicked(items.get(position));
                }

            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }



        public class NotificationViewHolder extends RecyclerView.ViewHolder {

            public ConstraintLayout parentLayout;
            public TextView titleView;
            public TextView bodyView;
            public TextView timeView;
            public ImageView profileImage;
            public ImageView cancelButton;
            public ImageView iconView;
            public RelativeLayout profileLayout;
            public ProgressBar progressBar;

            /**
             * Looks up each child view once so binds reuse the references.
             */
            public NotificationViewHolder(View itemView) {
                super(itemView);

                cancelButton = (ImageView) itemView.findViewById(R.id.cancelButton);
                iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
                profileLayout = (RelativeLayout) itemView.findViewById(R.id.userProfileImageLayout);
                profileImage = (ImageView) itemView.findViewById(R.id.ivUserProfileImage);
                titleView = (TextView) itemView.findViewById(R.id.titleText);
                bodyView = (TextView) itemView.findViewById(R.id.bodyText);
                timeView = (TextView) itemView.findViewById(R.id.timeText);
                parentLayout = (ConstraintLayout) itemView.findViewById(R.id.parentLayout);
                progressBar = (ProgressBar) itemView.findViewById(R.id.prgImageProgress);

            }
        }

        /**
         * With addAll false, it removes one row if the position is in range and otherwise changes
         * nothing. With addAll true, it empties the list. Either way it then sets the empty state
         * from the remaining size, and any exception is logged.
         */
        public void removeItems(int position, boolean addAll) {
            try {

                if (!addAll) {
                    // Valid positions are 0 through size-1; the index -1 that getAdapterPosition
                    // can return is rejected here.
                    if (position >= 0 && position <= items.size()-1 ) {
                        items.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows after the removed one so their click lambdas capture
                        // updated positions; removing index 1 of 3 gives notifyItemRangeChanged(1,
                        // 2).
                        notifyItemRangeChanged(position, items.size());
                    }
                } else { // addAll

                    // The count is taken before clearing so notifyItemRangeRemoved reports the
                    // original number of rows.
                    int size = items.size();
                    logDebug("All Notifications ::::::::::::: " + items.size() + " " + items.toString());
                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {

                            items.remove(items.get(i));

                        }
                        items.clear();
                        notifyItemRangeRemoved(0, size);
                    }
                }
                if (items.size() > 0) {
                    setEmptyState(false);
                } else {
                    setEmptyState(true);
                }
            }
            catch (Exception e){
                ErrorLogger.logError(e);
            }
        }


    }

}
