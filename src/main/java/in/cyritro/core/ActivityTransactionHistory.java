/*
 * Shows the user's transaction history as a paged list with pull-to-refresh. fetchTransactions
 * requests ten entries, optionally continuing from a token, and the reply arrives later in
 * handleMessage. handleMessage merges pending status and order ids into the entries, flags those
 * eligible for support, appends them and updates the empty-state text. The adapter asks for the
 * next page through onLoadMore, using the token that handleMessage stored on it, and a refresh
 * clears the list and restarts from -1. Tapping a transaction opens a ticket screen with that
 * transaction as JSON.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.startapp.sdk.adsbase.StartAppAd;

import in.cyritro.core.helpdesk.NewTicketActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Transaction;
import unnamed.TransactionResponse;
import unnamed.TransactionAdapter;
import unnamed.ErrorLogger;
import unnamed.AnalyticsManager;
import com.google.gson.JsonObject;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import unnamed.TimeUtils;
import unnamed.UserSession2;
import unnamed.SoundPlayer;
import unnamed.AnalyticsLogger;

@Instrumented
public class ActivityTransactionHistory extends BaseActivityCompat implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public TextView emptyView;
    public RecyclerView recyclerView;
    /**
     * Shared with the adapter through adapter.items. handleMessage may replace this list object,
     * so it reassigns adapter.items after every change.
     */
    public ArrayList<Transaction> transactions;
    public TransactionAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    public final void initViews() {
        backButton = findViewById(R.id.backBtn);
        titleView = findViewById(R.id.titleToolbar);
        recyclerView = findViewById(R.id.transactionsRecyclerView);
        refreshLayout = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyStateText);

        titleView.setText(getString(R.string.transaction_history));

        backButton.setOnClickListener(this);

        transactions = new ArrayList<>();
        // These callbacks connect the adapter back to the activity: a click opens a ticket, and
        // load-more requests the next page.
        adapter = new TransactionAdapter(this, transactions, new TransactionAdapter.TransactionListener() {
            @Override
            public void onTransactionClicked(Transaction transaction) {
                SoundPlayer.play();
                Intent intent = new Intent(ActivityTransactionHistory.this, NewTicketActivity.class);
                // The transaction is passed as Gson JSON, so the ticket screen rebuilds its own
                // object rather than sharing the list entry.
                intent.putExtra("transaction", ChallengeManager.gson.toJson(transaction));
                launchActivity(intent, false);
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", UserSession2.session.getUid());
                map.put("packageName","in.ludo.supremegold");
                // The analytics event follows the launch and carries the uid, a fixed package
                // name, the current time from TimeUtils and the transaction id.
                map.put("date", new Date(TimeUtils.now()));
                map.put("transactionId", transaction.getTid());

                AnalyticsManager.getInstance().withContext(ActivityTransactionHistory.this).pushEvent(AnalyticsManager.getInstance().transactionClickEvent, map);

            }

            @Override
            public void onItemViewed(Transaction transaction) {

            }

            @Override
            public void onLoadMore(long nextToken) {
                fetchTransactions(nextToken);
            }

            @Override
            public void onScrollToPosition(int adapterPosition) {
                if (recyclerView != null)
                    recyclerView.scrollToPosition(adapterPosition);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> {
            // The request goes out before the clear, so the loading dialog in fetchTransactions
            // appears only if the list was already empty. Resetting the token to -1 lets the reply
            // fill the list from the first page.
            fetchTransactions(-1L);
            transactions.clear();
            adapter.nextToken = -1L;
            adapter.items = transactions;
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * A token of -1 marks the first page and is left out of the request; any other value is sent
     * as nextToken. Nothing is returned, because the reply is handled in handleMessage. The dialog
     * shows only on an empty list, so loading further pages doesn't block the screen.
     */
    public final void fetchTransactions(Long nextToken) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("count", 10);
            if (nextToken != -1L) {
                jsonObject.put("nextToken", nextToken);
            }

            if (transactions.size() == 0){
                showProgressDialog(getResources().getString(R.string.loading));
            }
            AnalyticsLogger.log(jsonObject, "GET_PASSBOOK");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every view, but only the back button is acted on.
        SoundPlayer.play();
        switch (view.getId()) {
            case R.id.backBtn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        fetchTransactions(-1L);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Shows an ad on every pause, including when a tapped transaction opens the ticket screen.
        StartAppAd.showAd(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_history;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        switch (msg.what) {
            case 70:
            {
                // Shows the progress dialog with the payload's message field; the next case hides
                // the dialog again.
                String message = "";
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    message = jsonObject.optString("message");
                    showProgressDialog(message);
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
                break;
            }
            case 71:
                hideProgressDialog();
                break;
            case 2602: {
                // Reply to a fetchTransactions request. The dialog and the refresh spinner stop
                // first so they end even if parsing fails. Any exception in this block, such as a
                // missing isInternetError field, ends in a generic error toast.
                hideProgressDialog();
                try {
                    refreshLayout.setRefreshing(false);
                    JsonObject jsonObject = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    TransactionResponse transactionResponse = ChallengeManager.gson.fromJson(jsonObject, TransactionResponse.class);
                    if (transactionResponse.isSuccess()) {
                        // Stored before merging so the adapter's next onLoadMore asks for the page
                        // after this one.
                        adapter.nextToken = transactionResponse.getNextToken();
                        ArrayList<TransactionResponse.TransactionEntry> pendingTxns = transactionResponse.getTransactions();
                        ArrayList<Transaction>transactionHistoryList = transactionResponse.getTxnHistory();
                        try{
                            // Pending entries are paired with history entries by index up to the
                            // shorter list, and a pair merges only when the parsed tid equals the
                            // history tid. For example, history tids 5 and 7 against entries "5"
                            // and "8" merge only index 0. A tid that Long.parseLong rejects stops
                            // the loop through the outer catch, leaving later pairs unmerged.
                            for(int i = 0; i<transactionHistoryList.size() && i<pendingTxns.size();i++){
                                Transaction transaction = transactionHistoryList.get(i);
                                TransactionResponse.TransactionEntry transactionEntry = pendingTxns.get(i);
                                if (Long.parseLong(transactionEntry.getTid()) == transaction.getTid()) {
                                    transaction.setPendingStatus(transactionEntry.isPendingTransaction());
                                    if (transactionEntry.getExtras() != null)
                                        transaction.setOrderId(transactionEntry.getExtras().getOrderId());
                                }
                            }

                        }catch (Exception e){
                            ErrorLogger.log(e);
                        }

                        // With support types present, each entry is flagged if its type is listed
                        // and then appended one by one. Otherwise the page is appended whole, or
                        // on an empty list the response list itself becomes transactions.
                        if (transactionResponse.getSupportTransactionTypes() != null && transactionResponse.getSupportTransactionTypes().size() > 0) {
                            for (Transaction transaction : transactionHistoryList) {
                                if (transactionResponse.getSupportTransactionTypes().contains(transaction.getTransactionType())) {
                                    transaction.setSupportAvailable(true);
                                }
                                transactions.add(transaction);
                            }
                        } else {
                            if (transactions.size() == 0) {
                                transactions = transactionHistoryList;
                            } else {
                                transactions.addAll(transactionHistoryList);
                            }
                        }
                        adapter.items = transactions;
                        adapter.notifyDataSetChanged();
                        // The empty view shows only when nothing is loaded and the token is -1,
                        // meaning there is no further page. For example, an empty page with token
                        // 42 keeps it hidden.
                        emptyView.setVisibility((transactions.size() == 0 && (transactionResponse.getNextToken() == -1L)) ? View.VISIBLE : View.GONE);
                        emptyView.setText(R.string.no_transactions);

                    } else {
                        // The error text prefers the weak-connection message, then the server's
                        // error, then a generic string. It goes to the empty view when nothing is
                        // loaded, and otherwise to a toast so the loaded list stays visible.
                        boolean isInternetError = jsonObject.get("isInternetError").getAsBoolean();
                        String errorMessage = "";
                        if (isInternetError) {
                            errorMessage = getString(R.string.weak_connection_reload);
                        } else {
                            if (!TextUtils.isEmpty(transactionResponse.getError())) {
                                errorMessage = transactionResponse.getError();
                            } else {
                                errorMessage = getString(R.string.my_wallet_error_2);
                            }
                        }
                        if (transactions.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(errorMessage);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.my_wallet_error_2), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        return false;
    }

}
