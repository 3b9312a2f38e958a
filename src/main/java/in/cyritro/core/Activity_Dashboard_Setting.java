/*
 * Builds and drives the settings screen. onCreate gets the GameManager, initViews wires the
 * toolbar and the RNG certificate row, and setupList builds the rows with buildSettingItems and
 * attaches one click listener that branches on each row's key. Toggle rows flip flags held in
 * UserSession2 and update the row's checked state. Navigation rows open other activities, show a
 * dialog or send a request. The settingItems field is shared by the builder and the listener, and
 * handleMessage acts on reply codes and forwards a copy of each message the base class did not
 * claim to the dashboard handler.
 */
package in.cyritro.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.google.gson.JsonIOException;
import com.startapp.sdk.adsbase.StartAppAd;

import in.cyritro.core.helpdesk.TicketsListActivity;
import in.cyritro.core.utils.ZupeeApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogViewerLauncher;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.MusicSupport;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.AnalyticsConfig;
import unnamed.AnalyticsManager;
import unnamed.SettingsAdapter;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import unnamed.FeatureConfigViewer;
import com.google.gson.JsonParser;
import unnamed.TimeUtils;
import unnamed.LoadingDialog;
import unnamed.UserSession2;
import unnamed.LanguageUtils;
import unnamed.GameManager;
import unnamed.SoundPlayer;
import unnamed.SettingItem;
import unnamed.AnalyticsLogger;

public class Activity_Dashboard_Setting extends BaseActivityCompat {

    public ImageView backButton;
    public TextView titleView, appVersionView;
    public LinearLayout rngLayout;
    /**
     * Filled only by buildSettingItems, in display order; click positions are used as indexes into
     * this list.
     */
    public List<SettingItem> settingItems;
    /**
     * Assigned in onCreate before the list exists, so the profile branch can read its authToken on
     * any click.
     */
    public GameManager gameManager;
    /**
     * Starts false and is recomputed only when the application's config helper exists, so without
     * the helper the earlier value stays in force.
     */
    public boolean showReferAndEarn = false;
    /**
     * Both dialog fields are dismissed and cleared in onDestroy when they are non-null.
     */
    public LoadingDialog progressDialog;
    public LoadingDialog infoDialog;
    public RecyclerView recyclerView;
    public SettingsAdapter settingsAdapter;


    /**
     * Must run before setupList, which uses the recyclerView found here.
     */
    public final void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView = findViewById(R.id.recycler_view);
        titleView = (TextView) findViewById(R.id.titleToolbar);
        appVersionView= findViewById(R.id.appVersion);
        rngLayout = findViewById(R.id.rngLayout);
        // Fills the app_version format string with a fixed version text.
        appVersionView.setText(String.format(getString(R.string.app_version), "2.2112.01_GOLD"));
        backButton = (ImageView) findViewById(R.id.backBtn);
        titleView.setText(getString(R.string.settings));
        // The RNG row is shown only when the device is not in restricted mode and the certificate
        // feature is enabled; if either check fails, the row is hidden.
        if (DeviceUtils.isRestrictedMode(this) ||   !DeviceUtils.isRngCertificateEnabled(this)) {
            rngLayout.setVisibility(View.GONE);
        } else {
            rngLayout.setVisibility(View.VISIBLE);
        }
        // Does nothing unless the application object and its config helper exist. Otherwise it
        // logs the click with the user id, a fixed package name and the current time, then opens
        // the configured certificate URL in WebviewActivity.
        rngLayout.setOnClickListener(v -> {
            ZupeeApplication zupeeApplication = (ZupeeApplication) getApplicationContext();
            if(zupeeApplication!=null && zupeeApplication.analyticsHelper!=null){

                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("uid", unnamed.UserSession2.instance.getUid());
                eventProperties.put("packageName", "in.ludo.supremegold");
                eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));

                AnalyticsManager.getInstance().onActivityStarted(this)
                        .pushEvent(AnalyticsManager.getInstance().eventRngCertificateClick, eventProperties);

                String url =zupeeApplication.analyticsHelper.rngCertificateUrl;
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("webviewUrl", url);
                // An ActivityNotFoundException is printed and swallowed, so the settings screen
                // stays open.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }


        });

        backButton.setOnClickListener(view -> {
            SoundPlayer.playClick();
            closeScreen();
        });

    }


    /**
     * Builds a fresh row list and adapter. Every click handled below ends with
     * notifyDataSetChanged, so any changed checked flag is redrawn.
     */
    public final void setupList() {
        settingsAdapter = new SettingsAdapter(this, buildSettingItems());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(settingsAdapter);

        // Branches first on the adapter's view type. The type 0 branch handles keys 0, 1, 7 and
        // 13, the rows built with setType(0), and the type 1 branch handles navigation keys. A key
        // with no branch only triggers the redraw.
        settingsAdapter.setOnItemClickListener(position -> {
            if (settingsAdapter.getItemViewType(position) == 0) {
                if (settingItems.get(position).getKey() == 0) {

                    // The row gets the state after the toggle, read before the flip below.
                    // Example: with sound on, the row becomes unchecked, eventSoundOff is pushed,
                    // and sound is then set off.
                    settingItems.get(position).setChecked(!UserSession2.instance.isSoundOn());

                    // The event is pushed only when sound is being turned off; turning it on logs
                    // nothing.
                    if (UserSession2.instance.isSoundOn()){
                        HashMap<String, Object> eventProperties = new HashMap<>();
                        eventProperties.put("uid", unnamed.UserSession2.instance.getUid());
                        eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
                        eventProperties.put("packageName", "in.ludo.supremegold");
                        AnalyticsManager.getInstance().onActivityStarted(this)
                                .pushEvent(AnalyticsManager.getInstance().eventSoundOff, eventProperties);
                    }


                    // Only sound is flipped; the current music setting is passed back unchanged.
                    UserSession2.instance.setSoundAndMusic(!UserSession2.instance.isSoundOn(), UserSession2.instance.isMusicOn());
                } else if (settingItems.get(position).getKey() == 1) {
                    settingItems.get(position).setChecked(!UserSession2.instance.isMusicOn());

                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("uid", UserSession2.instance.getUid());
                    eventProperties.put("packageName", "in.ludo.supremegold");
                    eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
                    // Reports the new state, so music that is currently on is logged as Off.
                    eventProperties.put("musicState", UserSession2.instance.isMusicOn() ? "Off" : "On");
                    AnalyticsManager.getInstance().onActivityStarted(this).pushEvent(AnalyticsManager.getInstance().eventMusicToggle, eventProperties);

                    UserSession2.instance.setMusicOn(!UserSession2.instance.isMusicOn());
                } else if (settingItems.get(position).getKey() == 7) {
                    String language = LanguageUtils.getLanguage(this);
                    // The row was built as checked when the language is en, so this flip matches
                    // the requested switch. Any language other than en requests en, and en
                    // requests hi.
                    settingItems.get(position).setChecked(!language.equals("en"));

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("language", language.equals("en") ? "hi" : "en");
                    } catch (JSONException e) {
                        ErrorLogger.logException(e);
                    }
                    // The app's locale is not changed here. LanguageUtils.setLanguage and the
                    // restart happen only in handleMessage, for a 2738 message with success true
                    // and a language field.
                    AnalyticsLogger.send(obj, "CHANGE_LANGUAGE_PREFERENCE");
                } else if (settingItems.get(position).getKey() == 13) {

                    // Same pattern as sound: the row shows the state after the flip, and an event
                    // is pushed only when alerts are being turned off.
                    settingItems.get(position).setChecked(!UserSession2.instance.isGameAlertsOn());

                    if (UserSession2.instance.isGameAlertsOn()){
                        HashMap<String, Object> eventProperties = new HashMap<>();
                        eventProperties.put("uid", unnamed.UserSession2.instance.getUid());
                        eventProperties.put("packageName", "in.ludo.supremegold");
                        eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
                        AnalyticsManager.getInstance().onActivityStarted(this)
                                .pushEvent(AnalyticsManager.getInstance().eventGameAlertsOff, eventProperties);
                    }


                    UserSession2.instance.setGameAlertsOn(!UserSession2.instance.isGameAlertsOn());
                }
            }
            else if (settingsAdapter.getItemViewType(position) == 1) {
                if (settingItems.get(position).getKey() == 2) {
                    // The profile request is sent only with a non-empty auth token, after a
                    // please-wait progress is shown. Message 1004 in handleMessage hides that
                    // progress and opens ProfileActivity. The profile click event is logged
                    // whether or not a request was sent.
                    if (gameManager.authToken != null && gameManager.authToken.length() > 0) {

                        JSONObject obj = new JSONObject();

                        try {
                            obj.put("uidForProfile", UserSession2.instance.getUid());
                        } catch (JSONException e) {
                            ErrorLogger.logException(e);
                        }
                        showProgress(getResources().getString(R.string.please_wait));
                        AnalyticsLogger.send(obj, "MP");
                    }

                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("uid", UserSession2.instance.getUid());
                    eventProperties.put("packageName", "in.ludo.supremegold");
                    eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
                    eventProperties.put("initiated_from", "dashboard");
                    AnalyticsManager.getInstance().onActivityStarted(this)
                            .pushEvent(AnalyticsManager.getInstance().eventProfileClick, eventProperties);

                } else if (settingItems.get(position).getKey() == 3) {
                    Intent intent = new Intent(this, WalletActivity.class);
                    intent.putExtra("initiated_from", "settings_screen");
                    launchActivity(intent, false);
                    // Wallet, referral and FAQ finish this screen after launching, so going back
                    // does not return here. Helpdesk, more, the logger and update leave it open.
                    finish();
                } else if (settingItems.get(position).getKey() == 4) {
                    Intent intent = new Intent(this, ActivityReferral.class);
                    intent.putExtra("initiated_from", "settings");
                    launchActivity(intent, false);
                    finish();
                } else if (settingItems.get(position).getKey() == 6) {

                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("uid", UserSession2.instance.getUid());
                    eventProperties.put("packageName", "in.ludo.supremegold");
                    eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
                    AnalyticsManager.getInstance().onActivityStarted(this)
                            .pushEvent(AnalyticsManager.getInstance().eventHelpdeskClick, eventProperties);

                    Intent intent = new Intent(this, TicketsListActivity.class);
                    launchActivity(intent, false);
                } else if (settingItems.get(position).getKey() == 8) {
                    ZupeeApplication zupeeApplication = (ZupeeApplication) getApplicationContext();
                    // Nothing happens when the config helper is missing.
                    if (zupeeApplication != null && zupeeApplication.analyticsHelper != null) {
                        String url = zupeeApplication.analyticsHelper.faqs;
                        Intent intent = new Intent(this, WebviewActivity.class);
                        intent.putExtra("webviewUrl", url);
                        launchActivity(intent, true);
                        finish();
                    }
                } else if (settingItems.get(position).getKey() == 9) {
                    Intent intent = new Intent(this, SettingsMoreOptionsActivity.class);
                    launchActivity(intent, false);
                } else if (settingItems.get(position).getKey() == 10) {
                    FeatureConfigViewer ninjaClass = new FeatureConfigViewer(this);
                    ninjaClass.show();
                }else if (settingItems.get(position).getKey() == 11) {
                    Intent intent = LogViewerLauncher.getLaunchIntent(this);
                    launchActivity(intent, false);
                }
                else if (settingItems.get(position).getKey() == 12) {
                    ZupeeApplication zupeeApplication = (ZupeeApplication) getApplicationContext();
                    Intent intent = DeviceUtils.getUpdateIntent(this);
                    if (zupeeApplication != null && zupeeApplication.analyticsHelper != null) {
                        // The auto-download flag is copied from remote config, or set to true when
                        // the config helper is missing.
                        ChallengeManager.allowAutoDownload= zupeeApplication.analyticsHelper.allowAutoDownload;
                    } else {
                        ChallengeManager.allowAutoDownload = true;
                    }
                    // NEW_TASK with CLEAR_TASK starts the update intent in a fresh task and
                    // removes the activities already in that task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    launchActivity(intent, false);
                }
            }
            settingsAdapter.notifyDataSetChanged();
        });

    }

    /**
     * Replaces settingItems with a new list and returns that same list, so the adapter and the
     * click listener index one instance. Rows are added in this order: language, sound, music,
     * game alerts, profile, wallet, refer and earn, helpdesk, FAQ, update, more, then two
     * staff-only debug rows.
     */
    public final List<SettingItem> buildSettingItems() {
        settingItems = new ArrayList<>();
        ZupeeApplication zupeeApplication = (ZupeeApplication) getApplicationContext();
        if (zupeeApplication != null && zupeeApplication.analyticsHelper != null) {
            // Refer and earn requires both the remote flag and non-restricted mode.
            showReferAndEarn = zupeeApplication.analyticsHelper.showReferAndEarn && !DeviceUtils.isRestrictedMode(this);
            boolean howToPlayEnabled = zupeeApplication.analyticsHelper.howToPlayEnabled;

        }
        SettingItem settingItem = new SettingItem();
        settingItem.setType(0);
        settingItem.setText(getString(R.string.language));
        settingItem.setResource(R.drawable.ic_settings_language);
        settingItem.setKey(7);
        // Checked means the current language is en, which the key 7 click branch relies on when it
        // flips the row.
        settingItem.setChecked(LanguageUtils.getLanguage(this).equals("en"));
        settingItem.setLanguage(true);
        settingItem.setVisible(true);
        settingItems.add(settingItem);

        settingItem = new SettingItem();
        settingItem.setType(0);
        settingItem.setText(getString(R.string.sound));
        settingItem.setResource(R.drawable.ic_settings_sound);
        settingItem.setKey(0);
        settingItem.setChecked( UserSession2.instance.isSoundOn());
        settingItem.setVisible(true);
        settingItems.add(settingItem);

        // The music row exists only when music is available, so every later row's position shifts
        // by one when it is absent.
        if (MusicSupport.instance.isMusicAvailable(this)) {
            settingItem = new SettingItem();
            settingItem.setType(0);
            settingItem.setText(getString(R.string.music));
            settingItem.setResource(R.drawable.ic_settings_music);
            settingItem.setKey(1);
            settingItem.setChecked(UserSession2.instance.isMusicOn());
            settingItem.setVisible(true);
            settingItems.add(settingItem);
        }

        settingItem = new SettingItem();
        settingItem.setType(0);
        settingItem.setText(getString(R.string.game_alerts));
        settingItem.setResource(R.drawable.ic_settings_notifications);
        settingItem.setKey(13);
        settingItem.setChecked( UserSession2.instance.isGameAlertsOn());
        settingItem.setVisible(true);
        settingItems.add(settingItem);

        settingItem = new SettingItem();
        settingItem.setType(1);
        settingItem.setText(getString(R.string.my_profile));
        settingItem.setResource(R.drawable.ic_settings_profile);
        settingItem.setKey(2);
        settingItems.add(settingItem);

        // Wallet, helpdesk and FAQ are each dropped in restricted mode.
        if (!DeviceUtils.isRestrictedMode(this)) {
            settingItem = new SettingItem();
            settingItem.setType(1);
            settingItem.setText(getString(R.string.my_wallet));
            settingItem.setResource(R.drawable.ic_settings_wallet);
            settingItem.setKey(3);
            settingItems.add(settingItem);
        }

        // When the config helper is missing, showReferAndEarn keeps an earlier value, so
        // restricted mode is checked again here to keep the row hidden.
        if (showReferAndEarn && !DeviceUtils.isRestrictedMode(this)) {
            settingItem = new SettingItem();
            settingItem.setType(1);
            settingItem.setText(getString(R.string.refer_earn));
            settingItem.setResource(R.drawable.ic_settings_refer);
            settingItem.setReferAndEarn(true);
            settingItem.setKey(4);
            settingItems.add(settingItem);
        }

        if (!DeviceUtils.isRestrictedMode(this)) {
            settingItem = new SettingItem();
            settingItem.setType(1);
            settingItem.setText(getString(R.string.helpdesk));
            settingItem.setResource(R.drawable.ic_settings_helpdesk);
            settingItem.setKey(6);
            settingItems.add(settingItem);
        }

        if (!DeviceUtils.isRestrictedMode(this)) {
            settingItem = new SettingItem();
            settingItem.setType(1);
            settingItem.setText(getString(R.string.faq));
            settingItem.setResource(R.drawable.ic_settings_faq);
            settingItem.setKey(8);
            settingItem.setVisible(true);
            settingItems.add(settingItem);
        }

        // Offer an update when a newer version than this build (201) is available
        if (ChallengeManager.updateInfo.available && 201 < ChallengeManager.updateInfo.versionCode) {
            settingItem = new SettingItem();
            settingItem.setType(1);
            settingItem.setText(getString(R.string.update_app_text));
            settingItem.setResource(R.drawable.app_update);
            settingItem.setKey(12);
            settingItem.setVisible(true);
            settingItems.add(settingItem);
        }

        settingItem = new SettingItem();
        settingItem.setType(1);
        settingItem.setText(getString(R.string.more));
        settingItem.setResource(R.drawable.ic_settings_more);
        settingItem.setKey(9);
        settingItems.add(settingItem);

        // Any exception while reading the session's user detail is logged and only the debug rows
        // are skipped; the list built so far is still returned.
        try {
            ZupeeApplication zupeeApplication1 = (ZupeeApplication) getApplicationContext();
            AnalyticsConfig analyticsManager = zupeeApplication1.sessionManager;
            // The debug rows appear only for a non-empty email that ends in a fixed staff domain.
            if (analyticsManager != null && analyticsManager.getUserDetail() != null && !TextUtils.isEmpty(analyticsManager.getUserDetail().getEmail())
                    && analyticsManager.getUserDetail().getEmail().endsWith("@staff.example")) {
                // Internal staff account: show debug options
                settingItem = new SettingItem();
                settingItem.setType(1);
                settingItem.setText("Show Feature Config");
                settingItem.setResource(R.drawable.ic_settings_more);
                settingItem.setKey(10);
                settingItems.add(settingItem);

                //open logger
                settingItem = new SettingItem();
                settingItem.setType(1);
                settingItem.setText("Open Logger");
                settingItem.setResource(R.drawable.ic_settings_more);
                settingItem.setKey(11);
                settingItems.add(settingItem);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return settingItems;
    }
    @Override
    public void onBackPressed() {
        // Same exit as the toolbar back button, but without the click sound.
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: gameManager is set before any click can read it, and initViews finds
        // recyclerView before setupList uses it.
        super.onCreate(savedInstanceState);
        gameManager = GameManager.getInstance();
        initViews();
        setupList();
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("uid", unnamed.UserSession2.instance.getUid());
        eventProperties.put("packageName", "in.ludo.supremegold");
        eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
        // The value is null when the starting intent carried no initiated_from extra.
        eventProperties.put("initiated_from", getIntent().getStringExtra("initiated_from") );
        AnalyticsManager.getInstance().onActivityStarted(this)
                .pushEvent("EVENT_CLICK_SETTINGS", eventProperties);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Calls StartAppAd.showAd on every pause, including when this screen moves to another
        // activity.
        StartAppAd.showAd(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_setting_activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        // The base class gets the first chance at the message; only when it returns false are the
        // codes below handled, and this path then returns false.
        if (super.handleMessage(message)) {
            return true;
        }
        if (message.what == 70) {

            try {
                // Code 70 expects JSON text in obj. A missing message field shows an empty
                // progress text, and invalid JSON is only logged.
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                showProgress(jsonObject.optString("message"));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 71) {
            hideProgress();
        } else if (message.what == 2738) {
            try {

                JsonObject retObj = JsonParser.parseString(message.obj.toString()).getAsJsonObject();
                // Acts only when success is true and a language field is present. It stores the
                // locale, logs an event, shows a toast naming English for en and Hindi for any
                // other code, then applies the locale and restarts the app.
                if (retObj.get("success").getAsBoolean()) {
                    if (retObj.has("language")) {
                        LanguageUtils.setLanguage(this, retObj.get("language").getAsString());

                        HashMap<String, Object> eventProperties = new HashMap<>();
                        eventProperties.put("uid", unnamed.UserSession2.instance.getUid());
                        eventProperties.put("packageName", "in.ludo.supremegold");
                        eventProperties.put("date", new Date(TimeUtils.getCurrentTime()));
                        eventProperties.put("language", retObj.get("language").getAsString());
                        AnalyticsManager.getInstance().onActivityStarted(this)
                                .pushEvent("EVENT_LANGUAGE_CHANGE", eventProperties);

                        Toast.makeText(this,
                                String.format(getString(R.string.language_switched_to),
                                        retObj.get("language").getAsString().equals("en") ? "English" : "Hindi"), Toast.LENGTH_SHORT).show();

                        DeviceUtils.applyLocale(this);
                        DeviceUtils.restartApp(this);

                    }
                }
            } catch (JsonIOException e) {
                ErrorLogger.logException(e);
            }
        }else if (message.what == 1004) {

            hideProgress();
            Intent intent = new Intent(this, ProfileActivity.class);
            // REORDER_TO_FRONT brings an existing ProfileActivity forward rather than stacking a
            // new one; the raw reply text goes in the data extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("data", message.obj.toString());
            launchActivity(intent, false);
        }

        // Forward a copy to the dashboard as well
        if (BaseDashboard.mainHandler != null) {
            // A new Message is needed because the incoming one is still being dispatched, and
            // Android rejects sending a message that is already in use. Codes handled above are
            // forwarded too.
            Message msg = new Message();
            msg.copyFrom(message);
            BaseDashboard.mainHandler.sendMessage(msg);
        }
        return false;
    }
}
