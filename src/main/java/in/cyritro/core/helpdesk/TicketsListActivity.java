/*
 * Lists the user's helpdesk tickets under an open or closed filter, and loads further pages as the
 * list is scrolled to its end. fetchTickets sends the status, plus the nextToken and limit from
 * the last TicketsResponse when loading more. handleMessage parses replies with what 2745 into
 * ticketsResponse and passes them to showTickets. showTickets shows the empty state or builds or
 * extends the adapter, then adds a scroll listener that asks for the next page. The radio group
 * switches the filter and restarts from the first page, and both create buttons open
 * NewTicketActivity.
 */
package in.cyritro.core.helpdesk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.BaseActivityCompat;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TicketsResponse;
import unnamed.TicketsAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.ErrorLogger;
import unnamed.HelpdeskTicket;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import unnamed.SoundPlayer;
import unnamed.AnalyticsLogger;

@Instrumented
public class TicketsListActivity extends BaseActivityCompat
    implements View.OnClickListener,
            RadioGroup.OnCheckedChangeListener {

    public RecyclerView recyclerView;

    public LinearLayout noTicketsLayout;
    public LinearLayout ticketsLayout;

    public RecyclerView.LayoutManager layoutManager;
    public TicketsAdapter ticketsAdapter;

    /**
     * Holds every ticket loaded for the current filter. A first-page fetch empties it, and its
     * size decides whether showTickets builds a new adapter or appends.
     */
    public ArrayList<HelpdeskTicket> tickets = new ArrayList<>();

    public RelativeLayout filterLayout;
    public Button createTicketButton;
    public TextView emptyStateSubText;
    public TextView emptyStateText;

    public ImageView backButton;
    public TextView titleToolbarText;
    public RadioGroup radioGroup;

    public Button newTicketButton;
    /**
     * Holds the last parsed page reply. The scroll listener reads its nextToken, and a value of -1
     * stops further page requests.
     */
    public TicketsResponse ticketsResponse;
    public boolean showingOpenTickets = true;
    /**
     * Keeps the scroll listener from sending a second page request while one is pending. The
     * listener sets it, and the reply handler and showTickets clear it.
     */
    public boolean loadingMore = false;

    public final void initViews() {
        try {
            recyclerView = findViewById(R.id.recyclerView);
            createTicketButton = findViewById(R.id.btnCreateTicket);
            noTicketsLayout = findViewById(R.id.noTicketsLayout);
            ticketsLayout = findViewById(R.id.ticketsLayout);
            filterLayout = findViewById(R.id.filterLayout);

            backButton = findViewById(R.id.backBtn);
            titleToolbarText = findViewById(R.id.titleToolbar);
            radioGroup = findViewById(R.id.radioGroup);
            newTicketButton = findViewById(R.id.newTicketBtn);
            emptyStateSubText = findViewById(R.id.emptyStateSubText);
            emptyStateText = findViewById(R.id.emptyStateText);

            backButton.setOnClickListener(this);
            createTicketButton.setOnClickListener(this);
            newTicketButton.setOnClickListener(this);
            createTicketButton.setOnClickListener(this);
            radioGroup.setOnCheckedChangeListener(this);

        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * With loadMore set and a previous reply present, the request continues from that reply's
     * nextToken and limit. Otherwise the accumulated list is emptied, so the next showTickets
     * builds a fresh adapter. The loader is hidden in the 2745 branch of handleMessage.
     */
    public void fetchTickets(String status, boolean loadMore){
        showLoader(getString(R.string.please_wait));
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
            if(loadMore && ticketsResponse != null){
                body.put("nextToken", ticketsResponse.getNextToken());
                body.put("limit", ticketsResponse.getLimit());
            }else {
                tickets = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AnalyticsLogger.send(body, "LIST_HELPDESK_TICKETS");
    }

    /**
     * The tickets parameter is the page just received, while this.tickets is everything shown so
     * far. The empty state appears only when both are empty, and its text and create button depend
     * on the current filter.
     */
    public final void showTickets(ArrayList<HelpdeskTicket> tickets) {
        try {
            titleToolbarText.setText(getString(R.string.helpdesk));
            if(tickets.isEmpty() && this.tickets.isEmpty()){
                if(showingOpenTickets){
                    createTicketButton.setVisibility(View.VISIBLE);
                    emptyStateSubText.setVisibility(View.VISIBLE);
                    emptyStateText.setText(getString(R.string.no_active_tickets));
                }else {
                    emptyStateSubText.setVisibility(View.GONE);
                    createTicketButton.setVisibility(View.GONE);
                    emptyStateText.setText(getString(R.string.no_closed_tickets));
                }
                noTicketsLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noTicketsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                this.layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // A new adapter is built for the first page, when nothing is accumulated yet.
                // Later pages are appended to the existing adapter.
                if (ticketsAdapter == null || this.tickets == null || this.tickets.size() == 0) {
                    ticketsAdapter = new TicketsAdapter(this, tickets);
                    recyclerView.setAdapter(ticketsAdapter);
                } else {
                    ticketsAdapter.addTickets(tickets);
                    // Scrolls to the last item loaded before this page: with 20 tickets already
                    // shown, position 19.
                    recyclerView.scrollToPosition(this.tickets.size() - 1);
                }
                // Adds the page from ticketsResponse, which is the same list handleMessage passed
                // in, so the accumulated count grows only after the adapter decision above.
                this.tickets.addAll(ticketsResponse.getHelpdeskTickets());
                loadingMore = false;
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                    int totalItemCount = mLayoutManager.getItemCount();
                    // Converts the last visible position to a count. For example, with 10 items
                    // and position 9 visible, the count is 10, which reaches the total and asks
                    // for the next page if nextToken is not -1 and no load is pending.
                    int visibleItemCount = mLayoutManager.findLastVisibleItemPosition() + 1;
                    boolean allItemsVisible  = (visibleItemCount >= totalItemCount);
                    if ((totalItemCount > 0) && allItemsVisible && (ticketsResponse.getNextToken() != -1L) && !loadingMore) {
                        loadingMore = true;
                        fetchTickets(showingOpenTickets?"open":"closed", true);
                    }
                }
            });
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * Switching the filter records which filter is active, so the empty state and later page loads
     * use it, and then fetches the first page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SoundPlayer.playClick();
        if(group.getId() == R.id.radioGroup) {
            if(checkedId == R.id.openBtn) {
                showingOpenTickets = true;
                fetchTickets("open", false);
            } else {
                showingOpenTickets = false;
                fetchTickets("closed", false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.playClick();
        switch (view.getId()) {
            case R.id.backBtn:
                closeScreen();
                break;
            case R.id.btnCreateTicket:
            case R.id.newTicketBtn:
                Intent intent = new Intent(this, NewTicketActivity.class);
                openActivity(intent, false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        fetchTickets("open", false);
    }

    /**
     * Selects the first button in the group. If it was already checked, setChecked changes nothing
     * and fires no listener, so the first page is fetched here instead.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
        boolean wasChecked = radioButton.isChecked();
        radioButton.setChecked(true);
        if (wasChecked) {
            fetchTickets("open", false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tickets_list;
    }

    /**
     * The base class handles a message first. Here 70 updates the loader text, 71 hides it, and
     * 2745 carries a ticket page; a reply that fails to parse or reports failure leaves the list
     * unchanged.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(super.handleMessage(msg)){
            return true;
        }
        if (msg.what == 70) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                showLoader(obj.optString("message"));
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 71) {
            hideLoader();
        } else if (msg.what == 2745) {
            hideLoader();
            loadingMore = false;
            try {
                JsonObject obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                ticketsResponse = (TicketsResponse) ChallengeManager.gson.fromJson(obj, TicketsResponse.class);
                if (ticketsResponse != null  && ticketsResponse.isSuccess()) {
                    showTickets(ticketsResponse.getHelpdeskTickets());
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }
}
