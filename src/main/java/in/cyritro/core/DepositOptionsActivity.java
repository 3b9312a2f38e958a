/*
 * Lets the user pick a payment method for a deposit and runs the payment through the Juspay
 * HyperServices SDK. onCreate reads the amount, order and coupon extras, then either shows cached
 * payment options or logs a FetchPaymentInstruments request. handleMessage takes message 2758
 * (payment options), 2757 (deposit order data) and 2791 (final order status).
 * showPaymentInstruments puts the remembered quick-pay options ahead of the server's groups, and
 * populateView passes them and any saved cards to InstrumentsAdapter, with this activity as its
 * PaymentMethodListener. An accepted choice runs initiatePayment, which initiates the SDK, sends
 * the transaction on initiate_result and, on process_result, remembers the choice and confirms the
 * payment.
 */
package in.cyritro.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ayalma.ir.expandablerecyclerview.ExpandableRecyclerView;

import com.bros.block.R;
import com.google.android.material.snackbar.Snackbar;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.NudgePlace;
import in.cyritro.core.utils.ZupeeApplication;
import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;
import in.juspay.services.HyperServices;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Coupon;
import unnamed.CouponValidator;
import unnamed.ErrorLogger;
import unnamed.PaymentOptions;
import unnamed.PaymentMethodListener;
import unnamed.AnalyticsManager;
import androidx.core.content.ContextCompat;
import com.google.gson.JsonObject;
import unnamed.AppStateHelper;
import unnamed.ChallengeManager;
import unnamed.InstrumentsAdapter;
import com.google.gson.JsonParser;
import unnamed.TimeUtils;
import unnamed.NudgeDialog;
import unnamed.UserSession2;
import com.google.gson.reflect.TypeToken;
import unnamed.SavedCard;
import unnamed.SoundPlayer;
import unnamed.Nudge;
import unnamed.NudgeTracker;
import unnamed.AnalyticsLogger;
import unnamed.TxnResultDialog;

/**
 * Holds the state of one deposit screen. Its fields are filled in a set order: the extras in
 * onCreate, instruments in showPaymentInstruments, depositData from message 2757, and
 * hyperServices once a method is accepted.
 */
@Instrumented
public class DepositOptionsActivity extends BaseActivityCompat implements PaymentMethodListener, View.OnClickListener {

    public ExpandableRecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public JsonObject depositData;
    public HyperServices hyperServices;
    /**
     * Recently used payment options, newest first. They are loaded from UserSession2 in
     * showPaymentInstruments, reordered by updateSelectedOption and written back in onDestroy when
     * the list is not empty. The list starts empty, so the isEmpty checks run before anything has
     * been loaded.
     */
    public ArrayList<PaymentOptions.PaymentGroup.PaymentOption> quickOptions = new ArrayList<>();
    /**
     * Saved cards from the data.cards array of the 2757 reply. It stays null when the reply has
     * none, and is passed to InstrumentsAdapter as it is.
     */
    public ArrayList<SavedCard> cards;
    /**
     * Method string of the last selection that passed the coupon check. Message 2791 sends it as
     * attribute t with the failure analytics event.
     */
    public String selectedMethod;
    public TextView amountTv, titleTv;
    public ImageView backBtn;
    public ZupeeApplication zupeeApp;
    /**
     * Groups shown in the list: the quick-pay group first when there are quick options, then the
     * server's groups.
     */
    public PaymentOptions instruments;
    public TxnResultDialog resultDialog;
    /**
     * partnerCouponId starts empty, so the order log includes it only when the partner_coupon_id
     * extra is present. The other three stay null when their extras are missing.
     */
    public String amount, orderId, couponId, partnerCouponId = "";
    public Coupon selectedCoupon;
    /**
     * Read from the user details in onCreate. On a successful first deposit with the bonus
     * unclaimed, message 2791 closes the screen with a result instead of showing a dialog.
     */
    public boolean firstDeposit = false;
    public CoordinatorLayout coordinatorLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deposit_options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zupeeApp = (ZupeeApplication) getApplicationContext();
        //Gets amount and the orderId
        amount = getIntent().getStringExtra("amount");
        orderId = getIntent().getStringExtra("orderId");
        couponId = getIntent().getStringExtra("couponId");
        if (getIntent().hasExtra("partner_coupon_id")){
            partnerCouponId = getIntent().getStringExtra("partner_coupon_id");
        }

        // Without this extra selectedCoupon stays null; it is handed to CouponValidator on each
        // selection.
        if (getIntent().hasExtra("selectedCoupon")){
            selectedCoupon = ChallengeManager.gson.fromJson(getIntent().getStringExtra("selectedCoupon"), Coupon.class);
        }

        bindViews();
        // The loader stays up until message 2757 or an error path hides it. The cached branch
        // below does not hide it.
        showLoader(getString(R.string.loading_payment_options));
        //Check for payment options inside the cache.
        if (ChallengeManager.paymentOptions != null && !TextUtils.isEmpty(ChallengeManager.webhookAuth)){
            showPaymentInstruments(ChallengeManager.paymentOptions);
        }
        else {
            //Fetch payment options from server.
            AnalyticsLogger.log(new JSONObject(), "FetchPaymentInstruments");
        }

        // The null checks leave firstDeposit false when there is no session or no user detail.
        if (zupeeApp.sessionManager !=null && zupeeApp.sessionManager.getUserDetail()!=null){
            firstDeposit = zupeeApp.sessionManager.getUserDetail().isFirstDeposit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is handled; its payload extra goes to ErrorLogger.
        if (requestCode == 10001){
            ErrorLogger.log(data.getStringExtra("payload"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends an SDK session that is still running when the screen is destroyed, for example when
        // the user leaves mid-payment.
        if (hyperServices != null && hyperServices.isInitialised()){
            hyperServices.terminate();
        }
        //Save quick options to load them next time.
        if (!quickOptions.isEmpty()){
            UserSession2.instance.saveQuickOptions(ChallengeManager.gson.toJson(quickOptions));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (super.handleMessage(msg)){
            return true;
        }

        // 2757 carries the deposit order reply. It is kept in depositData because initiatePayment
        // later reads customer_email, order_id and juspay.client_auth_token from its data object.
        if (msg.what == 2757){
            try {
                hideLoader();
                depositData = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                //Go ahead only if server has created a unique order ID.
                if (depositData.get("success").getAsBoolean()){

                    populateView();

                }
                else if (depositData.getAsJsonObject("nudge")!=null){

                    // When success is false, a nudge object takes priority over the error text. In
                    // the dialog, accept keeps the screen waiting with a loader, dismiss closes
                    // the screen and retry calls retry.
                    Nudge nudge = ChallengeManager.gson.fromJson(depositData.getAsJsonObject("nudge").toString(), Nudge.class);

                    NudgeTracker.trackShown(NudgePlace.JUSPAY_DEPOSIT, nudge);
                    NudgeDialog dialog = NudgeDialog.newInstance(nudge);
                    dialog.show(getSupportFragmentManager(), "");
                    dialog.setListener(new NudgeDialog.NudgeListener() {
                        @Override
                        public void onAccept() {
                            showLoader(getString(R.string.please_wait));
                        }

                        @Override
                        public void onDismiss() {
                            finish();
                        }

                        @Override
                        public void onRetry() {
                            retry();
                        }
                    });

                }
                else {
                    // An empty error string falls back to the generic message. A missing error key
                    // makes get return null, so the call throws and the catch gives the same toast
                    // and finish.
                    String error = depositData.get("error").getAsString();
                    Toast.makeText(DepositOptionsActivity.this, TextUtils.isEmpty(error)?getString(R.string.some_error_occured):error, Toast.LENGTH_LONG).show();
                    finish();
                }

            }
            catch (Exception e){
                // Any parse failure, including a missing success key or a non-JSON reply, closes
                // the screen.
                Toast.makeText(DepositOptionsActivity.this, R.string.some_error_occured, Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else if (msg.what == 2758){
            try {
                // 2758 carries the payment options reply.
                JsonObject jsonObj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                // The webhook auth is stored even when the options below turn out to be unusable,
                // so the two parts of the cache check in onCreate are set independently.
                if (jsonObj.get("success").getAsBoolean() && jsonObj.has("data")
                        && jsonObj.get("data").getAsJsonObject().has("juspayWebhookAuth")){
                    ChallengeManager.webhookAuth = jsonObj.get("data").getAsJsonObject().get("juspayWebhookAuth").getAsString();
                }
                // If data or data.juspay is absent, the chained calls throw and the catch closes
                // the screen.
                if (jsonObj.get("success").getAsBoolean() && jsonObj.get("data").getAsJsonObject().get("juspay").getAsJsonObject()!=null){

                    PaymentOptions options = ChallengeManager.gson.fromJson(jsonObj.get("data").getAsJsonObject().get("juspay").toString(), PaymentOptions.class);

                    // Only a non-empty list is cached, so after an empty reply the options are
                    // requested again next time.
                    if (!options.getPaymentInstruments().isEmpty()){
                        ChallengeManager.paymentOptions = options;
                        showPaymentInstruments(options);
                    }
                    else {
                        Toast.makeText(DepositOptionsActivity.this, getString(R.string.some_error_occured), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                else {
                    Toast.makeText(DepositOptionsActivity.this, getString(R.string.some_error_occured), Toast.LENGTH_LONG).show();
                    finish();
                }

            }
            catch (Exception e){
                Toast.makeText(DepositOptionsActivity.this, getString(R.string.some_error_occured), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else if (msg.what == 2791){
            // 2791 carries the final order status. The loader shown by confirmPayment is hidden
            // first.
            hideLoader();
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // These attributes are sent only with the failure event below.
                Map<String, Object> attrs = new HashMap<>();
                attrs.put("uid", UserSession2.instance.getUserId());
                attrs.put("date", new Date(TimeUtils.now()));
                attrs.put("packageName", "com.example.gameapp");
                attrs.put("t", selectedMethod);

                boolean success = jsonObject.optBoolean("success");
                // Status is compared case-insensitively: SUCCESS, FAILED, and anything else is
                // shown as pending. A reply without success true is also shown as pending, with
                // its error text as the message.
                if (success){
                    String status = jsonObject.optString("orderStatus");
                    if (status.equalsIgnoreCase("SUCCESS")){

                        // A first deposit with the bonus unclaimed ends with RESULT_OK and
                        // isTransactionSuccessful true going back to the caller; any other success
                        // shows the success dialog.
                        if (success && firstDeposit && !UserSession2.instance.isBonusClaimed()){
                            finishWithResult(Activity.RESULT_OK, true);
                        }
                        else {
                            resultDialog = new TxnResultDialog(this, true, amount, jsonObject.optString("message"), jsonObject.optString("heading"), "TXN_SUCESS");
                            resultDialog.show();
                        }
                    }
                    else if (status.equalsIgnoreCase("FAILED")) {
                        resultDialog = new TxnResultDialog(this, false, amount, jsonObject.optString("message"), jsonObject.optString("heading"), "TXN_FAIL");
                        AnalyticsManager.getInstance().forContext(this).pushEvent("EVENT_ADD_MONEY_FAILURE", attrs);
                        resultDialog.show();
                    }
                    else {
                        resultDialog = new TxnResultDialog(this, false, amount, jsonObject.optString("message"), jsonObject.optString("heading"), "TXN_PENDING");
                        resultDialog.show();
                    }
                }
                else {
                    resultDialog = new TxnResultDialog(this, false, amount, jsonObject.optString("error"), getString(R.string.transaction_pending), "TXN_PENDING");
                    resultDialog.show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged. The loader is already hidden and no dialog
                // appears.
                ErrorLogger.logException(e);
            }

        }
        return false;
    }

    /**
     * Sets the result and then goes through onBackPressed, so while the SDK is initialised the
     * press is forwarded to the SDK instead of finishing the screen.
     */
    public void finishWithResult(int resultCode, boolean isTxnSuceessful){
        Intent data = new Intent();
        data.putExtra("isTransactionSuccessful", isTxnSuceessful);
        setResult(resultCode, data);
        onBackPressed();
    }

    /**
     * Runs only after a successful 2757, so options can be picked from the list only once
     * depositData is set. It shows the instruments built by showPaymentInstruments.
     */
    public final void populateView() {

        amountTv.setText(String.format(getString(R.string.pay_amount), amount));
        titleTv.setText(getString(R.string.payment_method));
        backBtn.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (depositData!=null && depositData.get("data").getAsJsonObject().has("cards")){
            // The TypeToken keeps the generic element type, so Gson builds SavedCard objects
            // rather than maps.
            Type type = new TypeToken<ArrayList<SavedCard>>(){}.getType();
            String cardStr = depositData.get("data").getAsJsonObject().get("cards").getAsJsonArray().toString();
            cards = ChallengeManager.gson.fromJson(cardStr, type);
        }

        InstrumentsAdapter instrumentsAdapter = new InstrumentsAdapter(DepositOptionsActivity.this, instruments, DepositOptionsActivity.this, cards);
        recyclerView.setAdapter(instrumentsAdapter);
    }

    /**
     * Rebuilds instruments on each call, with the quick-pay group before the server groups. For
     * example, saved quick options [a UPI app, a card] give [QUICK PAY, then the server's groups].
     * It then logs CreateJuspayOrder with amount, order_id, coupon_id and, when set,
     * partner_coupon_id; NudgeTracker gets the same object.
     */
    public final void showPaymentInstruments(PaymentOptions options){
        //Get the saved quick options, if any
        String savedQuicks = UserSession2.instance.getSavedQuickOptions();
        // An empty saved string keeps the current list, which is empty on first use.
        if (!TextUtils.isEmpty(savedQuicks)){
            Type type = new TypeToken<ArrayList<PaymentOptions.PaymentGroup.PaymentOption>>(){}.getType();
            quickOptions = ChallengeManager.gson.fromJson(savedQuicks, type);
        }

        instruments = new PaymentOptions();

        if (!quickOptions.isEmpty()){
            ArrayList<PaymentOptions.PaymentGroup> groups = new ArrayList<>();
            groups.add(buildQuickPayGroup());
            instruments.setPaymentInstruments(groups);
        }

        // The server's groups are appended after the quick-pay group, if one was added.
        instruments.getPaymentInstruments().addAll(options.getPaymentInstruments());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", amount);
            jsonObject.put("order_id", orderId);
            jsonObject.put("coupon_id", couponId);
            if (!TextUtils.isEmpty(partnerCouponId)){
                jsonObject.put("partner_coupon_id", partnerCouponId);
            }
            //Report this deposit for nudges
            NudgeTracker.trackEvent(NudgePlace.JUSPAY_DEPOSIT, jsonObject);
        } catch (JSONException e) {
            // If building the JSON fails, the partly filled object is still logged below.
            e.printStackTrace();
        }

        AnalyticsLogger.log(jsonObject, "CreateJuspayOrder");
    }

    public final void bindViews() {
        amountTv = findViewById(R.id.amountTv);
        titleTv = findViewById(R.id.titleToolbar);
        backBtn = findViewById(R.id.backBtn);
        recyclerView = findViewById(R.id.recyclerView);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
    }

    /**
     * Being synchronized, together with the isInitialised check, lets only one SDK session run at
     * a time. Further selections are ignored until process_result or onDestroy terminates that
     * session.
     */
    public synchronized void initiatePayment(String method, PaymentOptions.PaymentGroup.PaymentOption option) {

        if (hyperServices!=null && hyperServices.isInitialised()){
            return;
        }
        showLoader(getString(R.string.initiating_payment));
        JSONObject sdkPayload = new JSONObject();
        try {
            // Each initiate gets a fresh requestId. The same sdkPayload object is later reused for
            // process.
            sdkPayload.put("requestId", UUID.randomUUID().toString());
            sdkPayload.put("service", "in.juspay.hyperapi");
            final JSONObject innerPayload = new JSONObject();
            innerPayload.put("merchantId", Constants.getAppName());
            innerPayload.put("action", "initiate");
            innerPayload.put("clientId", Constants.getAppId());
            innerPayload.put("customerId", UserSession2.instance.getUserId());
            // customer_email comes from the 2757 data. If it is absent the call throws, the outer
            // catch only logs it, and no HyperServices instance is created.
            innerPayload.put("customerEmail", depositData.get("data").getAsJsonObject().get("customer_email").getAsString());
            innerPayload.put("environment", "prod");
            sdkPayload.put("payload", innerPayload);

            hyperServices = new HyperServices(this);
            hyperServices.initiate(sdkPayload, new HyperPaymentsCallbackAdapter() {
                @Override
                public void onEvent(JSONObject jsonObject, JuspayResponseHandler juspayResponseHandler) {
                    try {
                        // Every SDK event hides this screen's loader.
                        hideLoader();
                        String event = jsonObject.getString("event");
                        if ( event.equals("show_loader")) {
                            hideLoader();
                        }
                        else if ( event.equals("hide_loader")) {

                        }
                        else if ( event.equals("initiate_result")) {
                            jsonObject.optJSONObject("payload");
                            JSONObject payload = new JSONObject();

                            try {
                                // For each method: cards start from the option's params, wallet
                                // and netbanking send the option's paymentMethod, and upi sends it
                                // as payWithApp. Any other method gets only the fields added after
                                // the switch.
                                switch (method) {
                                    case "cards":
                                        payload = option.getParams();
                                        payload.put("action", "cardTxn");
                                        break;
                                    case "wallet":
                                        payload.put("action", "walletTxn");
                                        payload.put("paymentMethod", option.getPaymentMethod());
                                        break;
                                    case "upi":
                                        payload.put("action", "upiTxn");
                                        payload.put("upiSdkPresent", true);
                                        payload.put("showLoader", false);
                                        payload.put("displayNote", "UPI Intent");
                                        payload.put("payWithApp", option.getPaymentMethod());
                                        break;
                                    case "netbanking":
                                        payload.put("action", "nbTxn");
                                        payload.put("paymentMethod", option.getPaymentMethod());
                                        break;
                                }
                            }
                            catch (Exception e){
                                ErrorLogger.logException(e);
                            }

                            //The initiate request is reused for processing, with the transaction payload
                            sdkPayload.put("payload", payload);
                            JSONArray endUrls = new JSONArray();
                            endUrls.put("https://api.paymentsgame.example/v1.0/payment/juspayWebhook");

                            // orderId, endUrls and clientAuthToken are added for every method,
                            // after the switch.
                            payload.put("orderId", depositData.get("data").getAsJsonObject().get("order_id").getAsString());
                            payload.put("endUrls", endUrls);
                            payload.put("clientAuthToken", depositData.get("data").getAsJsonObject().get("juspay").getAsJsonObject().get("client_auth_token").getAsString());

                            // process runs only while the session is still initialised, and the
                            // payment flag is reset just before it.
                            if (hyperServices.isInitialised()){
                                AppStateHelper.resetPaymentFlag();
                                hyperServices.process(sdkPayload);
                            }
                        }
                        else if ( event.equals("process_result")) {
                            // process_result: the chosen option becomes the first quick option,
                            // the order id is confirmed with merchantName juspay, and the session
                            // is terminated.
                            JSONObject processResult = jsonObject.optJSONObject("payload");
                            JSONObject params = new JSONObject();
                            params.put("orderId", depositData.get("data").getAsJsonObject().get("order_id").getAsString());
                            params.put("merchantName", "juspay");

                            updateSelectedOption(option, method);

                            confirmPayment(params.toString());
                            ErrorLogger.log(processResult.toString());

                            if (UserSession2.instance.isRestartNeeded()){
                                AppStateHelper.onPaymentProcessed(DepositOptionsActivity.this);
                            }
                            hyperServices.terminate();
                            return;
                        }
                    }
                    catch (Exception e){
                        ErrorLogger.logException(e);
                    }
                }
            });
        }
        catch (Exception e){
            ErrorLogger.logException(e);
        }

    }

    /**
     * Puts option first in quickOptions and keeps the previous first entry behind it. From [A] or
     * [A, C], choosing B gives [B, A]. Choosing A from [A, C] changes nothing. Choosing B from an
     * empty list gives [B].
     */
    public void updateSelectedOption(PaymentOptions.PaymentGroup.PaymentOption option, String method){
        try {
            if (!TextUtils.isEmpty(method)){
                option.setType(method);
            }
            // A remembered card keeps its params, but its security code is blanked and
            // saveToLocker turned off.
            if (option.getType().equalsIgnoreCase("cards") && option.getParams()!=null
                    && option.getParams().getString("cardSecurityCode") != null){
                option.getParams().put("cardSecurityCode", "");
                option.getParams().put("saveToLocker", false);
            }

            PaymentOptions.PaymentGroup.PaymentOption oldOption = null;
            if (quickOptions.size()>0) {
                oldOption = quickOptions.get(0);
            }

            if (oldOption==null || !oldOption.getName().equalsIgnoreCase(option.getName())){
                quickOptions.clear();
                quickOptions.add(option);
            }


            if (oldOption!=null && oldOption.getName()!=null && !oldOption.getName().equalsIgnoreCase(option.getName())){
                quickOptions.add(oldOption);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Wraps the params string under data, shows the confirming loader that message 2791 hides, and
     * logs it as CONFIRM_PAYMENT.
     */
    public final void confirmPayment(String params){
        JSONObject data = new JSONObject();
        try {
            data.put("data", params);
            showLoader(getString(R.string.confirm_payment));
        }
        catch (JSONException e){
            ErrorLogger.logException(e);
        }
        AnalyticsLogger.log(data, "CONFIRM_PAYMENT");
    }

    //Forwards back presses to the Juspay SDK while it is initialised
    @Override
    public void onBackPressed() {

        if (hyperServices!=null && hyperServices.isInitialised()){
            hyperServices.onBackPressed();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Returns null when there are no quick options. showPaymentInstruments calls it only when the
     * list is non-empty.
     */
    public PaymentOptions.PaymentGroup buildQuickPayGroup(){
        PaymentOptions.PaymentGroup group = null;
        if (quickOptions.isEmpty()){
            return group;
        }
        // PaymentGroup is an inner class, so it needs an enclosing PaymentOptions instance.
        group = new PaymentOptions().new PaymentGroup();
        group.setType("quick");
        group.setTitle("QUICK PAY");
        group.setOptions(quickOptions);

        return group;
    }

    @Override
    public void onClick(View v) {
        SoundPlayer.playClick();

        // The back arrow calls finish directly, so it skips onBackPressed and its forwarding to
        // the SDK.
        if (v.getId() == R.id.backBtn){
            finish();
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentOptions.PaymentGroup.PaymentOption option, String method) {
        SoundPlayer.playClick();

        //Check for coupon applicable. If not show warning.
        if(!CouponValidator.isApplicable(option, method, selectedCoupon)){
            // The indefinite snackbar stays until acted on. Its change-coupon action returns
            // RESULT_CANCELED with isTransactionSuccessful false.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.coupon_not_applicable_for_method), Snackbar.LENGTH_INDEFINITE);
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction(R.string.change_coupon, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finishWithResult(RESULT_CANCELED, false);
                }
            });
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.lightYellow));
            snackbar.setTextColor(ContextCompat.getColor(this, R.color.white));
            snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.blue_background));

            View sbView = snackbar.getView();
            // The cast relies on the snackbar being attached to coordinatorLayout. Gravity TOP
            // moves it to the top of the screen.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbView.getLayoutParams();
            params.gravity = Gravity.TOP;
            sbView.setLayoutParams(params);

            snackbar.show();
        }
        else {

            // selectedMethod is kept for the analytics attributes used by message 2791.
            selectedMethod = method;
            initiatePayment(method, option);
        }
    }
}
