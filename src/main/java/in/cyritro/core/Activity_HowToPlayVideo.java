/*
 * Runs a full-screen how-to-play screen. onCreate reads an optional gameName extra, then initViews
 * wires the toolbar and calls loadVideo, which picks a video URL and shows it in a
 * VideoPlayerFragment, or finishes the activity when no URL is found. After the views are set up,
 * a usage event with the user name, id and game name is pushed.
 */
package in.cyritro.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bros.block.R;
import com.startapp.sdk.adsbase.StartAppAd;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.ZupeeApplication;

import java.util.HashMap;

import unnamed.DeviceUtils;
import unnamed.GameConfigManager;
import unnamed.AnalyticsManager;
import unnamed.VideoPlayerListener;
import androidx.fragment.app.FragmentTransaction;
import unnamed.UserSession2;
import unnamed.VideoPlayerFragment;
import unnamed.SoundPlayer;
import unnamed.GameInfo;

public class Activity_HowToPlayVideo extends BaseActivityCompat implements View.OnClickListener, VideoPlayerListener {

    public TextView titleView;
    public ImageView backButton;
    public View playerContainer;
    public Constants.GAME_NAME gameName = Constants.GAME_NAME.LUDO;


    @Override
    public void onPlayerStateChanged(boolean isLightMode, boolean isAreSystemBarsVisible) {
        // Both flags are ignored; the screen finishes only when DeviceUtils.shouldFinish returns
        // true.
        if (DeviceUtils.shouldFinish(this)) {
            finish();
        }
    }

    public final void initViews() {
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        playerContainer = findViewById(R.id.youtubePlayerContainer);
        titleView = (TextView) findViewById(R.id.titleToolbar);
        titleView.setText(getString(R.string.how_to_play));
        loadVideo();
    }

    /**
     * Replaces whatever is in the player container, tags the fragment with a fixed name and
     * records the transaction on the back stack.
     */
    public final void showVideoFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.youtubePlayerContainer, fragment, "VideoPlayerFragment");
        ft.setReorderingAllowed(true);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * The game's remote config wins whenever it exists, even if its URL is empty; only without it
     * is the app-wide URL tried. Example: no game config and an empty app URL leave videoUrl
     * empty, so the screen finishes without showing a player.
     */
    public void loadVideo() {
        ZupeeApplication zupeeApplication = (ZupeeApplication) getApplicationContext();
        String videoUrl;
        GameInfo info = GameConfigManager.instance.getGameInfo(gameName);
        if (info != null && info.getRemoteConfig() != null) {
            videoUrl =  info.getRemoteConfig().howToPlayVideoFileUrl;
        }else if (zupeeApplication != null && zupeeApplication.analyticsHelper != null && !TextUtils.isEmpty(zupeeApplication.analyticsHelper.howToPlayVideoFileUrl)) {
            videoUrl = zupeeApplication.analyticsHelper.howToPlayVideoFileUrl;
        } else {
            videoUrl = "";
        }

        if (!TextUtils.isEmpty(videoUrl)) {
            playerContainer.setVisibility(View.VISIBLE);
            showVideoFragment(VideoPlayerFragment.newInstance(videoUrl, this));
        }else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }


    @Override
    public void onClick(View v) {
        // Finishes with a slide-out-right exit and no enter animation; the system back key uses
        // closeScreen instead.
        if (v == backButton) {
            SoundPlayer.playClick();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getIntent().getBooleanExtra("isTimeBasedLudo", false);
        if(getIntent().hasExtra("gameName")){
            // The extra must be an exact GAME_NAME constant name, because valueOf throws
            // IllegalArgumentException for any other string.
            gameName = Constants.GAME_NAME.valueOf(getIntent().getStringExtra("gameName"));
        }
        initViews();
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("un", unnamed.UserSession2.instance.getUserName());
        eventProperties.put("uid", unnamed.UserSession2.instance.getUid());
        eventProperties.put("packageName", "in.ludo.supremegold");
        eventProperties.put("gameName", gameName.name());
        AnalyticsManager.getInstance().onActivityStarted(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventHowToPlay, eventProperties);
    }


    @Override
    protected void onPause() {

        super.onPause();
        // Calls StartAppAd.showAd on every pause.
        StartAppAd.showAd(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_howtoplayvideo;
    }
}
