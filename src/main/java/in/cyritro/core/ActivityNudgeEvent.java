/*
 * Shows a nudge, which is a short series of images with an optional call-to-action button, in a
 * swipeable pager. The nudge comes either as JSON in the launching intent, where it is shown at
 * once and recorded in default shared preferences for the current user, or it is requested by a
 * parameter code and arrives later in handleMessage. handleMessage parses a list and shows only
 * its first entry. showNudge fills the header, hides navigation that doesn't apply and attaches
 * NudgePagerAdapter, which reads the same nudge field for each page. Clicks on prev, next, back
 * and the call-to-action all go through onClick.
 */
package in.cyritro.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bros.block.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.GenericCTAHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import com.bumptech.glide.RequestBuilder;
import unnamed.AnalyticsManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import unnamed.NudgeRecord;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import com.bumptech.glide.request.target.ImageViewTarget;
import unnamed.UserSession2;
import com.google.gson.reflect.TypeToken;
import unnamed.GameManager;
import unnamed.SoundPlayer;
import androidx.viewpager.widget.PagerAdapter;
import unnamed.AnalyticsLogger;
import unnamed.Nudge;

@Instrumented
public class ActivityNudgeEvent extends BaseActivityCompat implements View.OnClickListener {

    public ViewPager pager;
    public Button prevButton;
    public Button nextButton;
    /**
     * Created in onCreate and asked to show an interstitial in every onPause, so it must exist
     * before the activity can first pause.
     */
    MyInterAd myInterAd;
    public TextView ctaButton;
    public ImageView backButton;
    public ImageView headerIcon;
    public TextView titleView;
    public TabLayout tabIndicators;
    public Nudge nudge;

    /**
     * Call-to-action value that onClick handles by requesting the app usage permission instead of
     * passing the action to GenericCTAHandler.
     */
    public String permissionCta = "APP_USAGE_PERMISSION";

    public ActivityNudgeEvent() {
        GameManager.init();
    }

    @Override
    public void openNextScreen() {
        launchActivity(DeviceUtils.getLaunchIntent(this), true);
    }

    @Override
    public void finish() {
        // Removes pending callbacks and messages from the shared handler after finishing, so
        // queued responses are not delivered to a closing screen.
        super.finish();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called from onCreate after super.onCreate; it looks up and wires the views, then picks where
     * the nudge comes from based on the intent extras.
     */
    public final void initViews() {
        prevButton = findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(this);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);

        ctaButton = findViewById(R.id.cta_button);
        ctaButton.setOnClickListener(this);

        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        headerIcon = findViewById(R.id.header_icon);
        titleView = findViewById(R.id.titleToolbar);
        pager = findViewById(R.id.activity_help_pager);
        tabIndicators = findViewById(R.id.nudgeIndicators);


        // A nudge extra takes priority over paramCode: the JSON is parsed with the shared Gson,
        // then shown and recorded right away. With neither extra, nothing is loaded and the screen
        // stays empty.
        if (getIntent().hasExtra("nudge")) {
            String nudgeString = getIntent().getStringExtra("nudge");
            nudge = ChallengeManager.gson.fromJson(nudgeString, Nudge.class);
            showNudge();
            recordShownNudge();
        }else if(getIntent().hasExtra("paramCode")){
            String code = getIntent().getStringExtra("paramCode");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("paramCode",code);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            showProgressDialog(getString(R.string.changing_language));
            AnalyticsLogger.log(jsonObject,"GET_NUDGE");
        }

    }

    /**
     * Keeps one JSON-serialized NudgeRecord under shownNudges: each call reads it back, adds the
     * current uid and nudge code, and writes it again with apply, which saves asynchronously. An
     * absent or empty value starts a fresh record.
     */
    public final void recordShownNudge() {
        if (nudge == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        String nudgeJson = preferences.getString("shownNudges", "");
        if (!nudgeJson.isEmpty()) {
            NudgeRecord record = ChallengeManager.gson.fromJson(nudgeJson, NudgeRecord.class);
            if (record != null) {
                record.addRecord(UserSession2.session.getUid(), nudge.code);
                editor.putString("shownNudges", ChallengeManager.gson.toJson(record));
                editor.apply();
            }
        } else {
            NudgeRecord record = new NudgeRecord();
            record.addRecord(UserSession2.session.getUid(), nudge.code);
            nudgeJson = ChallengeManager.gson.toJson(record);
            editor.putString("shownNudges", nudgeJson);
            editor.apply();
        }
    }


    public final void showNudge() {
        // A nudge with no pages closes the screen instead. This also covers a nudge from the
        // request reply that has no body images.
        if (nudge == null || nudge.nudgeBodyList == null || nudge.nudgeBodyList.size() == 0) {
            onBackPressed();
            return;
        }
        Glide.with(this)
                .load(nudge.imageHeaderUrl)
                .into(headerIcon);
        if (nudge.buttonText == null || nudge.buttonText.isEmpty()) {
            ctaButton.setVisibility(View.INVISIBLE);
        } else {
            ctaButton.setText(nudge.buttonText);
        }
        // A single page needs no navigation or indicators. With more pages the pager starts at
        // index 0, so only prev is hidden and onPageSelected takes over after that.
        if (nudge.nudgeBodyList != null && nudge.nudgeBodyList.size() == 1) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            tabIndicators.setVisibility(View.INVISIBLE);
        } else if (nudge.nudgeBodyList != null && nudge.nudgeBodyList.size() > 0) {
            prevButton.setVisibility(View.INVISIBLE);
        }

        titleView.setText("");
        pager.setAdapter(new NudgePagerAdapter());
        // Builds one tab per adapter page; these tabs serve as the page indicators.
        tabIndicators.setupWithViewPager(pager);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three pages (indices 0 to 2), index 0 shows only next, 2 shows only prev,
                // and 1 shows both. Position 0 is checked first, so it wins when it is also the
                // last index.
                if (position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else if (position == (nudge.nudgeBodyList.size() - 1)) {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeScreen();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // The bounds check skips both the sound and the page change at the ends. For example,
            // with three pages, next does nothing on index 2.
            if (nudge != null && nudge.nudgeBodyList != null && pager.getCurrentItem() < nudge.nudgeBodyList.size() - 1) {
                SoundPlayer.play();
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        } else if (view == prevButton) {
            if (pager.getCurrentItem() > 0) {
                SoundPlayer.play();
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        } else if (view == backButton) {
            SoundPlayer.play();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        } else if (view == ctaButton && nudge != null) {
            SoundPlayer.play();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("un", UserSession2.session.getUserName());
            map.put("uid", UserSession2.session.getUid());
            map.put("packageName", "in.ludo.supremegold");
            map.put("bannerName", nudge.code);
            map.put("bannerLocation", "Nudges Screen");
            AnalyticsManager.getInstance().withContext(this).pushEvent(AnalyticsManager.getInstance().nudgeEventName, map);
            // Expects nudge.cta to be non-null; its value decides between the permission request
            // and the generic action handler.
            if (nudge.cta.getValue().equals(permissionCta)) {
                requestAppUsagePermission(true);
            } else
                new GenericCTAHandler(this, nudge.cta).handleCta();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myInterAd = new MyInterAd(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the call-to-action or permission request opens
        // another screen.
        myInterAd.showInterstitialAd();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_nudge;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        // Reply to the request sent from initViews. The dialog is hidden first so it closes even
        // if parsing fails. Only the first nudge in the returned array is shown, and an empty or
        // failed reply leaves the screen as it is.
        if (msg.what == 2766){
            hideProgressDialog();
            try {
                JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                boolean success = response.get("success").getAsBoolean();
                if(success && response.has("nudges")){
                    String nudgesJson = response.get("nudges").getAsJsonArray().toString();
                    Type listType = new TypeToken<ArrayList<Nudge>>(){}.getType();
                    ArrayList<Nudge> list = ChallengeManager.gson.fromJson(nudgesJson,listType);
                    if(list != null && list.size() > 0){
                        nudge = list.get(0);
                        showNudge();
                    }
                }

            }catch (JsonParseException e){
                ErrorLogger.log(e);
            }
        }
        return false;
    }

    /**
     * Reads the activity's nudge field directly, so it only gives pages once nudge is set;
     * showNudge attaches it after checking that.
     */
    public class NudgePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (nudge == null || nudge.nudgeBodyList == null) ? 0 : nudge.nudgeBodyList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates one page per body URL and loads the image with Glide. URLs ending in .gif
            // use the GIF decoder and any other non-empty URL loads as a plain drawable; an empty
            // URL leaves the page blank. Any exception logs and closes the screen, returning
            // whatever view was inflated so far.
            View itemView = null;
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                try {
                    itemView = inflater.inflate(R.layout.item_nudge, null);
                    ImageView imageView = itemView.findViewById(R.id.iv_nudge);

                    String url = nudge.nudgeBodyList.get(position);

                    if (url.endsWith(".gif") && !url.isEmpty()) {
                        RequestBuilder<GifDrawable> builder = Glide.with(ActivityNudgeEvent.this).asGif();
                        builder.load(url);
                        builder.apply(new RequestOptions());
                        builder.into(new ImageViewTarget<GifDrawable>(imageView) {
                            @Override
                            public void setResource(GifDrawable resource) {
                                imageView.setImageDrawable(resource);
                            }
                        });
                    } else if (!url.isEmpty()) {
                        RequestBuilder<Drawable> builder = Glide.with(ActivityNudgeEvent.this).asDrawable();
                        builder.load(url);
                        builder.apply(new RequestOptions());
                        builder.into(imageView);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    ActivityNudgeEvent.this.finish();
                    ActivityNudgeEvent.this.overridePendingTransition(0, android.R.anim.slide_out_right);
                    return itemView;
                }
            }

            if (container != null) {
                // The returned view doubles as the page key: isViewFromObject compares it by
                // identity and destroyItem removes it.
                container.addView(itemView, 0);
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved; pages are rebuilt from nudge whenever
            // needed.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
