/*
 * Runs a multi-step flow for filing a new helpdesk ticket in a view pager whose pages change only
 * in code. On create it sends a general topics request, or, when the intent carries a transaction
 * as JSON, a transaction-specific topics request plus a details request. Replies come back through
 * handleServerMessage by message code and update the topic list, the pager adapter and the shared
 * NewTicketRequest. selectSubtopic fills that request and moves to page 1 or 2, submitTicket sends
 * it, and goBack steps back through the pages, clearing the request when page 0 is reached.
 */
package in.cyritro.core.helpdesk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.BaseActivityCompat;
import in.cyritro.core.view.SwipeDisabledViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Transaction;
import unnamed.HelpdeskSubtopic;
import unnamed.HelpdeskTopic;
import unnamed.HelpdeskTopicsResponse;
import unnamed.HelpdeskTransactionResponse;
import unnamed.ErrorLogger;
import unnamed.HelpDeskTransaction;
import androidx.core.content.ContextCompat;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import unnamed.NewTicketPagerAdapter;
import unnamed.AppExecutors;
import unnamed.NewTicketRequest;
import unnamed.LanguageUtils;
import unnamed.SoundPlayer;
import unnamed.AlertDialogBuilder;
import unnamed.TicketCreatedDialog;
import unnamed.NewTicketListener;
import unnamed.AnalyticsLogger;
import unnamed.CreateTicketResponse;

@Instrumented
public class NewTicketActivity extends BaseActivityCompat implements View.OnClickListener, NewTicketListener {

    /**
     * Replaced as a whole by each successful, non-empty topics reply; validateTopicIds reads this
     * field later on a background thread.
     */
    public ArrayList<HelpdeskTopic> topics = new ArrayList<>();

    /**
     * Copied from the selected subtopic. Together with skipTournamentList and transaction, it
     * decides whether page 1 is visited, both going forward in selectSubtopic and going back in
     * goBack.
     */
    public boolean showTournamentList = true;
    /**
     * Set by onTournamentListSkipped and never cleared in this class, so once set it stays set for
     * the life of the activity.
     */
    public boolean skipTournamentList = false;

    // UI references.
    public ImageView backButton;
    public TextView titleView;
    public SwipeDisabledViewPager viewPager;
    /**
     * Built up across the pages, then read by submitTicket; it is recreated in onCreate and
     * whenever goBack lands on page 0.
     */
    public NewTicketRequest ticketRequest;
    public NewTicketPagerAdapter pagerAdapter;
    public String languageCode;
    /**
     * Non-null only when the activity was started with a "transaction" extra; while set,
     * navigation never visits page 1.
     */
    public Transaction transaction;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_new_ticket_topic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because setupViewPager uses titleView and viewPager; failures
        // in either are only logged, which can leave those fields null.
        initViews();

        setupViewPager();

        // The progress indicator stays up until a reply handled below, or the network-error code,
        // hides it.
        showProgress(getString(R.string.please_wait));

        if (getIntent().hasExtra("transaction")) {
            // Parsed with the shared Gson instance; both requests are sent, and their replies
            // arrive as codes 2759 and 2808.
            transaction = ChallengeManager.gson.fromJson(getIntent().getStringExtra("transaction"), Transaction.class);
            requestTransactionTopics(transaction);
            requestTransactionDetails(transaction);

        }
        else
        {
            JSONObject requestPayload = new JSONObject();
            AnalyticsLogger.sendRequest(requestPayload, "GET_HELPDESK_TOPICS");
        }

        // Used as the key into each subtopic's localized text maps in selectSubtopic.
        languageCode = LanguageUtils.getLanguageCode(this);

        ticketRequest = new NewTicketRequest();
    }

    @Override
    public boolean handleServerMessage(Message msg) {
        // The base class handles a message first, and returning true stops here; this method
        // itself returns false for every code it handles.
        if (super.handleServerMessage(msg)) {
            return true;
        }
        switch (msg.what) {
            case 70: // progress message update
                try {
                    // The payload is JSON whose "message" becomes the new progress text; optString
                    // gives an empty string when the key is missing.
                    JSONObject response = new JSONObject(msg.obj.toString());
                    showProgress(response.optString("message"));
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }

                break;

            case 71: // network error
                hideProgress();
                break;

            case 2746: // helpdesk topics
            case 2759: // helpdesk transaction topics
                hideProgress();
                try {

                    // A null payload falls back to an empty JSON object, so parsing still proceeds
                    // instead of throwing.
                    String dataObj = "{}";
                    if(msg.obj != null){
                        dataObj = msg.obj.toString();
                    }
                    JsonObject response = JsonParser.parseString(dataObj).getAsJsonObject();
                    HelpdeskTopicsResponse topicsResponse  = ChallengeManager.gson.fromJson(response, HelpdeskTopicsResponse.class);
                    // Only a successful reply with a non-empty list replaces topics; otherwise the
                    // previous topics are kept.
                    if (topicsResponse != null && topicsResponse.isSuccess() && !topicsResponse.getHelpdeskTopics().isEmpty()) {
                        topics = topicsResponse.getHelpdeskTopics();

                        validateTopicIds(dataObj);

                        if (pagerAdapter != null && viewPager != null) {
                            pagerAdapter.setTopics(topics);

                            // If the user is already on page 1 when fresh topics arrive, goBack
                            // returns to page 0 and resets the request, so the subtopic is chosen
                            // again from the new list.
                            if (viewPager.getCurrentItem() == 1) {
                                goBack();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                break;

            case 2808: // helpdesk details by tid
                hideProgress();
                try {
                    // A null payload throws inside the try block and is only logged.
                    HelpdeskTransactionResponse topicsResponse  = ChallengeManager.gson.fromJson(JsonParser.parseString(msg.obj.toString()).getAsJsonObject(), HelpdeskTransactionResponse.class);
                    if (topicsResponse != null) {
                        pagerAdapter.setTransaction(topicsResponse.getHelpDeskTransaction());
                        // The game name is also kept on the request, and goBack preserves it
                        // across its reset while a transaction is set.
                        ticketRequest.setGameName(topicsResponse.getHelpDeskTransaction().getGameName());
                    } else {
                        ErrorLogger.logException(new Exception("Received null HelpDeskTransaction response for id="+transaction.getTid()));
                    }

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                break;

            case 2747: // new helpdesk ticket created
                hideProgress();
                try {
                    CreateTicketResponse response = ChallengeManager.gson.fromJson(JsonParser.parseString(msg.obj.toString()).getAsJsonObject(), CreateTicketResponse.class);

                    // There are three outcomes: on success with a ticket, a dialog shows the
                    // ticket number; a failed response gets a blocking dialog whose OK finishes
                    // the activity; a null response gets a toast.
                    if (response != null && response.isSuccess() && response.getHelpdeskTicket() != null) {
                        new TicketCreatedDialog(this, String.valueOf(response.getHelpdeskTicket().getTicketNumber())).display();
                    }
                    else if(response != null){
                        AlertDialogBuilder dialog = new AlertDialogBuilder(this, 1);
                        dialog.setIcon(ContextCompat.getDrawable(this, R.drawable.icon_query));
                        dialog.setPositiveButton(getString(R.string.okay), (dialog2)  -> {
                            finish();
                            dialog2.dismiss();
                        });

                        // The error string is matched exactly. "rateLimitter" or "both" gives the
                        // too-frequent message, "aliveQueriesLimitter" gives the too-many-open
                        // message, any other non-empty error is shown verbatim, and an empty one
                        // falls back to the generic text.
                        if("rateLimitter".equals(response.getError()) || "both".equals(response.getError())){
                            dialog.setMessage(getString(R.string.helpdesk_max_frequent_requests_message));
                        } else if("aliveQueriesLimitter".equals(response.getError())) {
                            dialog.setMessage(getString(R.string.helpdesk_max_opened_requests_message));
                        } else {
                            dialog.setMessage(TextUtils.isEmpty(response.getError())
                                    ? getString(R.string.some_error_occured) : response.getError());
                        }

                        // Not cancelable, so the OK button, which finishes the activity, is the
                        // only way out.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    else {
                        Toast.makeText(this, R.string.some_error_occured, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                break;
            case 2801: // attachment uploaded
                hideProgress();
                try {
                    // The reply must contain a nested "response" object; if it is absent,
                    // getJSONObject throws and the error is only logged.
                    JSONObject response = new JSONObject(msg.obj.toString()).getJSONObject("response");
                    if (response.optBoolean("success")) {
                        // If a successful reply lacks "attachmentId", getString throws and the
                        // attachment is not added.
                        String attachmentId = response.getString("attachmentId");
                        if (pagerAdapter != null) {
                            pagerAdapter.addAttachment(attachmentId);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                break;

            default:
                break;
        }
        return false;
    }

    public final void validateTopicIds(String dataObj) {
        // Runs off the main thread and logs once per subtopic whose own id or parent id is empty.
        // For example, a topic with an empty id and three subtopics logs three times, while a
        // topic with no subtopics is never checked.
        AppExecutors.background().execute(() -> {
            try {
                for (HelpdeskTopic parentTopic : topics) {
                    for (HelpdeskSubtopic subTopic : parentTopic.getSubtopics()) {
                        if (TextUtils.isEmpty(parentTopic.getId()) || TextUtils.isEmpty(subTopic.getId())) {
                            ErrorLogger.logException(new Exception("Topic Id missing, response = " + dataObj));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while iterating is reported with the raw response text for
                // diagnosis.
                ErrorLogger.logMessage("Error iterating topic and subtopics \n" + dataObj);
            }
        });
    }

    public final void initViews() {
        try {
            // If a lookup or cast fails, the exception is logged and later fields stay null.
            backButton = (ImageView) findViewById(R.id.backBtn);
            titleView = (TextView) findViewById(R.id.titleToolbar);
            viewPager = (SwipeDisabledViewPager) findViewById(R.id.viewPager);

            backButton.setOnClickListener(this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Sends tid, orderId and pendingStatus; if building the payload fails, nothing is sent and the
     * stack trace is only printed.
     */
    public void requestTransactionTopics(Transaction t) {
        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("tid", t.getTid());
            requestPayload.put("orderId", t.getOrderId());
            requestPayload.put("pendingStatus", t.isPendingStatus());
            showProgress(getString(R.string.please_wait));
            AnalyticsLogger.sendRequest(requestPayload, "GET_HELPDESK_TRANSACTION_TOPICS");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestTransactionDetails(Transaction t) {
        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("tid", t.getTid());
            showProgress(getString(R.string.please_wait));
            AnalyticsLogger.sendRequest(requestPayload, "GET_HELPDESK_DETAILS_BY_TID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The description is stored on the request first; topic, subtopic and subject were filled
     * earlier by selectSubtopic.
     */
    public void submitTicket(String description, ArrayList<String> attachmentIds) {
        ticketRequest.setDescription(description);
        JSONObject requestPayload = new JSONObject();
        try {
            requestPayload.put("topicId", ticketRequest.getTopicId());
            requestPayload.put("subTopicId", ticketRequest.getSubTopicId());
            requestPayload.put("description", ticketRequest.getDescription());

            // A tid of 0 means no transaction was chosen, so transactionId is left out of the
            // payload.
            if (ticketRequest.getTid() != 0) {
                requestPayload.put("transactionId", ticketRequest.getTid());
            }
            // The subject is null when the subtopic had no text for the current language, and in
            // that case it is omitted.
            if (ticketRequest.getSubject() != null && !ticketRequest.getSubject().isEmpty())
                requestPayload.put("subject", ticketRequest.getSubject());

            // The attachment id list becomes a JSON array; an empty list is sent as [].
            requestPayload.put("attachmentIds", new JSONArray(attachmentIds));
            if (!TextUtils.isEmpty(ticketRequest.getGameName())) {
                requestPayload.put("gameName", ticketRequest.getGameName());
            }

            showProgress(getString(R.string.submiiting_ticket));
            AnalyticsLogger.sendRequest(requestPayload, "CREATE_NEW_HELPDESK_TICKET");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setupViewPager() {
        try {
            titleView.setText(getString(R.string.new_ticket));
            // A limit of 3 keeps the neighbouring pages alive, so their entered state survives
            // page switches.
            viewPager.setOffscreenPageLimit(3);
            pagerAdapter = new NewTicketPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // pages are changed only programmatically
            viewPager.beginFakeDrag();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void goBack() {
        // Page 1 is part of the flow only while the tournament list is shown, not skipped and no
        // transaction is set. If so, or if the current page is not 2, goBack steps back one page
        // and closes the screen from page 0. Otherwise it jumps from 2 straight to 0. For example,
        // on page 2 with a transaction it goes to 0; on page 2 without a transaction, with the
        // list shown and not skipped, it goes to 1.
        int currentPos = viewPager.getCurrentItem();
        if ((showTournamentList && !skipTournamentList && transaction == null) || currentPos != 2) {
            if (currentPos != 0) {
                viewPager.setCurrentItem(currentPos - 1);
            } else {
                closeScreen();
            }
        } else {
            viewPager.setCurrentItem(0);
        }

        // Whenever the pager ends on page 0, the request and adapter state are cleared, so a later
        // subtopic choice starts from an empty request, keeping only a known transaction's game name.
        if (viewPager.getCurrentItem() == 0) {
            String gameName = ticketRequest.getGameName();
            ticketRequest = new NewTicketRequest();
            if (transaction != null) {
                ticketRequest.setGameName(gameName);
            }
            pagerAdapter.reset();
        }
    }

    @Override
    public void onTournamentListSkipped() {
        // After this, selectSubtopic goes straight to page 2 for this activity's lifetime, and
        // goBack jumps from page 2 straight to page 0.
        skipTournamentList = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch while a view has focus hides the soft keyboard before normal dispatch
        // continues.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }


    public void selectSubtopic(HelpdeskTopic topic, HelpdeskSubtopic subtopic) {

        ticketRequest.setTopicId(topic.getId());
        ticketRequest.setSubTopicId(subtopic.getId());
        // The subject is looked up by language code; a missing entry yields null, which
        // submitTicket then leaves out.
        ticketRequest.setSubject(subtopic.getSubText().get(languageCode));
        if (subtopic.getInfoText() != null) {
            ticketRequest.setInfoText(subtopic.getInfoText().get(languageCode));
        }
        pagerAdapter.setSelectedSubtopic(topic, subtopic);
        // Overwritten on each selection, which changes how a later goBack from page 2 behaves.
        showTournamentList = subtopic.isShowTournamentList();

        // With a transaction, its tid goes on the request and page 1 is skipped; otherwise page 1
        // is shown only when the list is enabled and not skipped.
        if (transaction != null) {
            ticketRequest.setTid(transaction.getTid());
            viewPager.setCurrentItem(2);
        } else {
            if (showTournamentList && !skipTournamentList) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public void onTransactionSelected(HelpDeskTransaction helpDeskTransaction) {
        // Records the chosen transaction's tid and game name on the request and in the adapter,
        // then moves to page 2.
        ticketRequest.setTid(helpDeskTransaction.getTid());
        ticketRequest.setGameName(helpDeskTransaction.getGameName());
        pagerAdapter.setTransaction(helpDeskTransaction);
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onClick(View view) {
        SoundPlayer.playClickSound();
        switch (view.getId()) {
            // The toolbar back button closes the screen outright instead of stepping back through
            // the pages as goBack does.
            case R.id.backBtn:
                closeScreen();
                break;


            default:
                break;
        }
    }

    public interface SubtopicSelectListener {
        void onSubtopicSelected(HelpdeskTopic topic, HelpdeskSubtopic subtopic);
    }
}
