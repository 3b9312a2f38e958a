/*
 * Shows help topics in a list. onCreate wires the toolbar and an adapter over an empty list,
 * fetchHelpTopics logs a GET_HELP_TOPICS request with language en, and handleMessage fills the
 * list when message 2735 arrives. Messages 70 and 71 show and hide the loader. A failed or
 * unreadable topics reply shows a toast and leaves the screen.
 */
package in.cyritro.core;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.DividerDecoration;
import unnamed.HelpTopic;
import unnamed.HelpTopicsResponse;
import unnamed.HelpTopicsAdapter;
import unnamed.ChallengeManager;
import unnamed.SoundPlayer;
import unnamed.AnalyticsLogger;

@Instrumented
public class HelpDeskActivity extends BaseActivityCompat {
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public ImageView backBtn;
    public TextView titleTv;
    /**
     * Starts empty so the adapter has a list before the reply arrives; it is replaced as a whole
     * on success.
     */
    public ArrayList<HelpTopic> topics = new ArrayList<>();
    public HelpTopicsAdapter adapter;
    private static final String GET_HELP_TOPICS = "GET_HELP_TOPICS";
    @Override
    public int getLayoutId() {
        return R.layout.activity_help_desk;
    }

    @Override
    public void finish() {
        super.finish();
        try {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backBtn = findViewById(R.id.backBtn);
        titleTv = findViewById(R.id.titleToolbar);
        recyclerView = findViewById(R.id.helpDeskRecyclerView);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.divider));
        adapter = new HelpTopicsAdapter(this, topics);
        recyclerView.setAdapter(adapter);
        titleTv.setText(getResources().getString(R.string.title_help_desk));
        // Back plays a click and slides the screen out to the right, with no enter animation.
        backBtn.setOnClickListener((view) -> {
            SoundPlayer.playClick();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        });

        fetchHelpTopics();

    }

    public final void fetchHelpTopics() {
        try {
            JSONObject params = new JSONObject();
            params.put("language", "en");
            showLoader(getResources().getString(R.string.loading));
            AnalyticsLogger.log(params, GET_HELP_TOPICS);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (super.handleMessage(msg)) {
            return true;
        }

        // 70 shows the loader with the reply's message text; a missing key gives an empty string.
        if (msg.what == 70) {
            try {
                JSONObject response = new JSONObject(msg.obj.toString());
                showLoader(response.optString("message"));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 71) {
            hideLoader();
        } else if (msg.what == 2735) {
            hideLoader();
            try {
                // If Gson returns null, for example for an empty string, nothing changes once the
                // loader is hidden.
                HelpTopicsResponse topicsResponse = ChallengeManager.gson.fromJson(msg.obj.toString(), HelpTopicsResponse.class);
                if (topicsResponse != null && topicsResponse.isSuccess()) {
                    topics = topicsResponse.getTopics();
                    // The adapter holds its own reference, so it must get the new list before
                    // notifyDataSetChanged.
                    adapter.topics = topics;
                    adapter.notifyDataSetChanged();
                } else if (topicsResponse != null){
                    Toast.makeText(this,topicsResponse.getError(),Toast.LENGTH_LONG).show();
                    onBackPressed();
                }

            } catch (Exception e) {
                Toast.makeText(HelpDeskActivity.this, getResources().getString(R.string.error_occurred_loading), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }
        // Every code returns false, whether or not it was handled here.
        return false;
    }

}
