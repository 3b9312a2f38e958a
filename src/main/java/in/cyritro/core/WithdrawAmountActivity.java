/*
 * Runs a withdrawal screen that shows either a KYC prompt panel or an amount form with payout rows
 * for "paytm", bank and UPI. It then checks the entry, asks for confirmation in a dialog and sends
 * the request. onCreate checks the application's config and session, binds views through initViews
 * and, when KYC nudges are on and the device is online, sends a screen-nudge request behind a
 * loader. onResume reloads the user detail and picks the KYC panel or the form each time the
 * screen returns. selectedMode is state shared by selectOption, the withdraw click handler and
 * submitWithdrawal. Replies come through handleMessage, which uses message codes to drive the
 * loader, the result dialogs and nudge dialogs.
 */
package in.cyritro.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bros.block.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.NudgePlace;
import in.cyritro.core.utils.ZupeeApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import com.google.gson.Gson;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.AnalyticsConfig;
import unnamed.AnalyticsManager;
import unnamed.ChallengeManager;
import unnamed.TimeUtils;
import unnamed.UserSession2;
import unnamed.RemoteConfig;
import unnamed.SoundPlayer;
import unnamed.NudgeTracker;
import unnamed.AnalyticsLogger;
import unnamed.KycDialogBuilder;
import unnamed.ApiResponse;
import unnamed.NudgeDialog;
import unnamed.NudgeResponse;
import unnamed.BankDetails;

@Instrumented
public class WithdrawAmountActivity extends BaseActivityCompat {

    /**
     * The two top-level panels that showKycLayout and showWithdrawForm toggle against each other,
     * so only one of them is visible at a time.
     */
    private ConstraintLayout  withdrawLayout, kycDialogLayout;
    private EditText amountEditText;
    private TextView  invalidAmountText, totalBalanceText, withdrawButton, proceedButton,
            addBankButton, linkPhoneButton, addUpiButton;
    private TextInputEditText bankTextInput, upiTextInput;

    /**
     * Holds "paytm", "bank" or "upi" as set by selectOption. It starts as "upi", so a user who
     * taps no row is checked against the UPI rules when withdrawing.
     */
    String selectedMode = "upi";
    private ImageView  paytmSelectedIcon, bankSelectedIcon, upiSelectedIcon, rupeeSymbolIcon;

    private RelativeLayout upiLayout, bankLayout, paytmLayout;

    private TextInputLayout bankInputLayout;
    private ConstraintLayout walletOptionsLayout;

    /**
     * Taken from the application's analyticsHelper in onCreate. KYC flags, withdrawal limits,
     * option names and prompt texts are all read from it.
     */
    public RemoteConfig appConfig;
    /**
     * Reloaded from the session in onCreate and in every onResume. This lets values changed on the
     * KYC, bank or UPI screens opened from here show up on return.
     */
    public AnalyticsConfig.UserDetail userDetails;

    /**
     * Rebuilt on each showWithdrawForm call. Each listener plays a click and passes its row index
     * (0, 1 or 2) to selectOption.
     */
    private OnClickListener paytmClickListener;
    private OnClickListener bankClickListener;
    private OnClickListener upiClickListener;
    /**
     * Set by showProgress and reset to null by dismissProgress.
     */
    private AlertDialogBuilder progressDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_withdraw_amount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the config or the session manager is missing, the screen leaves through onBackPressed
        // and returns before initViews, so no view fields are bound in that case.
        appConfig = ((ZupeeApplication)getApplicationContext()).analyticsHelper;
        if(appConfig == null || ((ZupeeApplication)getApplicationContext()).sessionManager ==  null ) {
            onBackPressed() ;
            return ;
        }
        // userDetails must be set before initViews, which formats the balance and the min/max text
        // from it.
        userDetails =((ZupeeApplication)getApplicationContext()).sessionManager.getUserDetail();
        initViews();
        // The nudge request is sent only when nudges are enabled and the device is online. The
        // JSON carries the screen name. The loader shown here is hidden by handleMessage on code
        // 71 or code 2806.
        if(appConfig != null && appConfig.kycNudgesEnabled &&
                DeviceUtils.isOnline((ZupeeApplication)getApplicationContext())){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("screenName", NudgePlace.WITHDRAW_SCREEN.name());
                NudgeTracker.track(NudgePlace.WITHDRAW_SCREEN, jsonObject);
            } catch (JSONException e) {

            }
            showLoader(getString(R.string.please_wait));
            AnalyticsLogger.send(jsonObject, "GET_SCREEN_NUDGE");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onCreate. Without it, appConfig and the session manager would be
        // dereferenced below.
        if(appConfig == null || ((ZupeeApplication)getApplicationContext()).sessionManager ==  null) {
            onBackPressed() ;
            return ;
        }
        userDetails =((ZupeeApplication)getApplicationContext()).sessionManager.getUserDetail();
        // The KYC panel is forced only when the withdrawal count equals the configured count
        // exactly and KYC is not approved. With withdrawalCountForKyc 3, a count of 3 shows KYC
        // while 2 or 4 shows the form. The status is upper-cased first, so "approved" also counts
        // as approved.
        if(appConfig.enableKyc && userDetails.getWithdrawalCount() == appConfig.withdrawalCountForKyc
            && !userDetails.getKycStatus().getStatus().toUpperCase().equals("APPROVED")){
            showKycLayout();
        }else{
            showWithdrawForm();
            proceedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the form, the wallet options and the rupee icon, then fills the KYC panel from config
     * text with string-resource fallbacks.
     */
    private void showKycLayout(){
        rupeeSymbolIcon.setVisibility(View.GONE);
        withdrawLayout.setVisibility(View.GONE);
        walletOptionsLayout.setVisibility(View.GONE);
        kycDialogLayout.setVisibility(View.VISIBLE);
        TextView tvKYCHeader =findViewById(R.id.tv_kyc_header);
        TextView tvKYCMessage =findViewById(R.id.tv_kyc_message);
        LinearLayout linearLayout = findViewById(R.id.infoList);
        TextView buttonProceedKyc=findViewById(R.id.buttonProceedKyc);

        String kycTitle = getResources().getString(R.string.kyc_dialog_t1);
        // A null or empty config text keeps the resource default. The same rule applies to the
        // description below.
        if(!TextUtils.isEmpty(appConfig.completeKycText)) {
            kycTitle = appConfig.completeKycText;
        }
        String kycDescription = getResources().getString(R.string.kyc_dialog_msg);
        if(!TextUtils.isEmpty(appConfig.submitKycDocumentsListText)) {
            kycDescription = appConfig.submitKycDocumentsListText;
        }
        tvKYCHeader.setText(kycTitle);
        tvKYCMessage.setText(kycDescription);
        // Clearing first stops bullets from piling up, because onResume can call this each time
        // the screen returns.
        linearLayout.removeAllViews();
        int index = 0 ;
        // Adds one bullet TextView per allowed document, in config order.
        for (String kycDocument: appConfig.kycDocumentsAllowed) {
            String line = String.format("\u2022 %s", kycDocument);
            TextView textView = new TextView(this);
            textView.setText(line);
            // Ids are 908765 plus the loop index, so each bullet gets a distinct id. For example,
            // the third document gets 908767.
            textView.setId(908765+index);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setPadding takes pixels, while the text size below is in dp units.
            textView.setPadding(0,10,0,0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            textView.setTextColor(getResources().getColor(R.color.blue_300));
            textView.setTypeface(TypefaceHelper.defaultTypeface);
            linearLayout.addView(textView);
            index++;
        }

        // Opens KYCActivity. When the user comes back, onResume checks the status again and can
        // switch to the form.
        buttonProceedKyc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                Intent intent = new Intent(WithdrawAmountActivity.this, KYCActivity.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Runs once from onCreate. It binds the views, fills the balance and limit texts and wires the
     * back, proceed and focus listeners. The payout rows are wired later by showWithdrawForm.
     */
    private void initViews(){
        ImageView imgBackBtn = findViewById(R.id.backBtn);
        TextView title = findViewById(R.id.titleToolbar);
        title.setText(getString(R.string.withdraw_dialog_header));
        imgBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                goBack();
            }
        });
        withdrawLayout = findViewById(R.id.cl_withdraw_layout);
        kycDialogLayout = findViewById(R.id.cl_dialog_kyc);

        amountEditText = findViewById(R.id.amountEditText);
        invalidAmountText = findViewById(R.id.invalidAmountTextView);
        totalBalanceText = findViewById(R.id.totalBalanceAmountText);

        // The actual coins are formatted with the device locale, then buildBalanceText enlarges
        // the amount part of the sentence.
        SpannableString balance = buildBalanceText(getString(R.string.withdrawable_balance),
                DeviceUtils.formatAmount(userDetails.getActualCoins(), DeviceUtils.getLocale(this)));
        totalBalanceText.setText(balance);
        String restrictions = getResources().getString(R.string.withdraw_dialog_amount_restrictions);
        // The restriction template receives the minimum first and the maximum second. With a
        // minimum of 10 and a maximum of 5000, both numbers appear in that order.
        String amountRestrictions = String.format(restrictions, userDetails.getMinWithdrawal(), userDetails.getMaxWithdrawal());
        invalidAmountText.setText(amountRestrictions);

        proceedButton = findViewById(R.id.proceedButton);
        walletOptionsLayout = findViewById(R.id.walletOptionsView);
        paytmLayout = findViewById(R.id.paytmNumberLayout);
        bankLayout = findViewById(R.id.bankDetailsLayout);
        upiLayout = findViewById(R.id.upi_layout);

        upiTextInput = findViewById(R.id.upi_text_view);
        bankInputLayout = findViewById(R.id.bankTextInputLayout);
        bankTextInput = findViewById(R.id.bank_text_view);
        addBankButton = findViewById(R.id.buttonAddBankAccount);
        linkPhoneButton = findViewById(R.id.button_link_phone);
        addUpiButton = findViewById(R.id.buttonAddVPA);
        paytmSelectedIcon = findViewById(R.id.selected_icon_1);
        bankSelectedIcon = findViewById(R.id.selected_icon_2);
        upiSelectedIcon = findViewById(R.id.selected_icon_3);
        withdrawButton = findViewById(R.id.withdrawButton);
        rupeeSymbolIcon = findViewById(R.id.rupeeSymbolWallet);

        proceedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                // validateAmount shows its own toast on bad input. Once it returns true the text
                // is known to parse, so parseInt below cannot throw.
                if(validateAmount(amountEditText.getText().toString())){
                    int amount = Integer.parseInt(amountEditText.getText().toString());
                    // With a no-KYC limit of 1000, an amount of 999 goes to the form and 1000 goes
                    // to the KYC dialog, unless the status is approved.
                    if(appConfig.enableKyc && amount >= appConfig.withdrawalLimitWithoutKyc
                            && !userDetails.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
                        showKycDialog();
                    }
                    else{
                        showWithdrawForm();
                    }
                }
            }

            
        });

        amountEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View containerChild, boolean hasFocus) {
                // The soft keyboard is hidden only when the amount field loses focus.
                if(!hasFocus)

                    hideKeyboardFrom(WithdrawAmountActivity.this, containerChild);
            }
        });
    }

    /**
     * Hides the keyboard through the view's window token. A null view does nothing.
     */
    private void hideKeyboardFrom(Context context, View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKycDialog(){
        // A null config title becomes an empty string. A null or empty description falls back to
        // the resource text, as in showKycLayout.
        String kycAlert = appConfig.completeKycWithdrawalLimitText;
        if(kycAlert == null){
            kycAlert = "";
        }
        String kycDescription = getResources().getString(R.string.kyc_dialog_msg);
        if(!TextUtils.isEmpty(appConfig.submitKycDocumentsListText)) {
            kycDescription = appConfig.submitKycDocumentsListText;
        }

        // The dialog can be dismissed. Its proceed action opens KYCActivity, the same way the
        // panel button does.
        KycDialogBuilder builder = new KycDialogBuilder(WithdrawAmountActivity.this);
        builder.setTitleText(kycAlert);
        builder.setMessageText(kycDescription);
        builder.setDocuments(appConfig.kycDocumentsAllowed);
        builder.setDismissible(true);
        builder.setOnProceedListener(()->{
            SoundPlayer.playClick();
            Intent intent = new Intent(WithdrawAmountActivity.this, KYCActivity.class);
            startActivity(intent);
        });
        builder.showDialog();
    }

    /**
     * Shows the form, then for each payout type in withdrawlOptions chooses between an add button
     * and a selectable row. enableWithdraw becomes true when at least one row is usable. The
     * blocks run in order paytm, bank, UPI. If both bank and UPI are usable, the UPI selectOption
     * call runs last, so UPI ends up selected. The paytm row is never preselected here.
     */
    private void showWithdrawForm(){

        rupeeSymbolIcon.setVisibility(View.VISIBLE);
        withdrawLayout.setVisibility(View.VISIBLE);
        walletOptionsLayout.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.GONE);
        withdrawButton.setVisibility(View.VISIBLE);
        kycDialogLayout.setVisibility(View.GONE);
        boolean enableWithdraw = false;
        TextInputEditText editTextNumber = findViewById(R.id.numberEditText);
        TextView tv_bank_hint_text = findViewById(R.id.bank_hint_text);
        TextView tv_kyc_hint_text = findViewById(R.id.kyc_hint_text);
        TextView tv_kyc_hint_text_all = findViewById(R.id.kyc_hint_text_all);
        paytmClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                selectOption(0, paytmSelectedIcon.isSelected());
            }
        };
        bankClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                selectOption(1, bankSelectedIcon.isSelected());
            }
        };
        upiClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                selectOption(2, upiSelectedIcon.isSelected());
            }
        };

        // KYC hints appear only when KYC is enabled and not approved. The UPI-wide hint uses
        // config text. The bank hint depends on enableKycForBank, and INVISIBLE keeps its space in
        // the layout.
        if(appConfig.enableKyc && !userDetails.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
            if(!TextUtils.isEmpty(appConfig.kycHintForUpi)){
                tv_kyc_hint_text_all.setText(appConfig.kycHintForUpi);
                tv_kyc_hint_text_all.setVisibility(View.VISIBLE);
            }else {
                tv_kyc_hint_text_all.setVisibility(View.GONE);
            }
            if(appConfig.enableKycForBank){
                tv_bank_hint_text.setVisibility(View.VISIBLE);
            }else {
                tv_bank_hint_text.setVisibility(View.INVISIBLE);
            }
        }else {
            tv_kyc_hint_text.setVisibility(View.GONE);
            tv_bank_hint_text.setVisibility(View.INVISIBLE);
        }

        // The paytm row needs the option and a non-empty phone. The shown number drops the first
        // three characters of the stored phone, so a stored "+91" followed by ten digits shows
        // only the ten digits.
        if(appConfig.withdrawlOptions != null && appConfig.withdrawlOptions.contains("PAYTM") &&
                userDetails.getPhone() != null && !userDetails.getPhone().isEmpty()) {
            editTextNumber.setText(userDetails.getPhone().substring(3));
            linkPhoneButton.setVisibility(View.GONE);
            paytmSelectedIcon.setVisibility(View.VISIBLE);
            paytmSelectedIcon.setOnClickListener(paytmClickListener);
            paytmLayout.setOnClickListener(paytmClickListener);
            enableWithdraw = true;
        } else {
            paytmLayout.setVisibility(View.GONE);
        }

        // With no bank details saved, the row offers an add button that opens
        // AddBankAccountActivity. onResume rebuilds the form on return.
        if(appConfig.withdrawlOptions != null && appConfig.withdrawlOptions.contains("BANK") &&
                userDetails.getBankDetails() == null) {
            bankSelectedIcon.setVisibility(View.GONE);
            addBankButton.setVisibility(View.VISIBLE);
            addBankButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPlayer.playClick();
                    startActivity(new Intent(WithdrawAmountActivity.this, AddBankAccountActivity.class));
                }
            });
            updateViews();
        } else if(appConfig.withdrawlOptions != null && appConfig.withdrawlOptions.contains("BANK")){
            loadBankDetails();
            bankSelectedIcon.setVisibility(View.VISIBLE);
            addBankButton.setVisibility(View.GONE);
            bankSelectedIcon.setOnClickListener(bankClickListener);
            bankLayout.setOnClickListener(bankClickListener);
            selectOption(1, true);
            enableWithdraw = true;
        }else {
            bankLayout.setVisibility(View.GONE);
            tv_bank_hint_text.setVisibility(View.INVISIBLE);
        }

        // UPI follows the same pattern: with no saved id, an add button opens AddUpiIdActivity and
        // a link hint is shown; with a saved id, the field shows it and UPI is selected.
        if(appConfig.withdrawlOptions != null && appConfig.withdrawlOptions.contains("UPI") &&
                userDetails.getUpiId() == null) {
            upiSelectedIcon.setVisibility(View.GONE);
            addUpiButton.setVisibility(View.VISIBLE);
            addUpiButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPlayer.playClick();
                    startActivity(new Intent(WithdrawAmountActivity.this, AddUpiIdActivity.class));
                }
            });
            tv_kyc_hint_text.setText(getResources().getString(R.string.link_upi_address));
            tv_kyc_hint_text.setVisibility(View.VISIBLE);
        }else if(appConfig.withdrawlOptions != null && appConfig.withdrawlOptions.contains("UPI")){
            upiTextInput.setText(userDetails.getUpiId());
            upiSelectedIcon.setVisibility(View.VISIBLE);
            addUpiButton.setVisibility(View.GONE);
            upiSelectedIcon.setOnClickListener(upiClickListener);
            upiLayout.setOnClickListener(upiClickListener);
            selectOption(2, true);
            enableWithdraw = true;
        }else {
            upiLayout.setVisibility(View.GONE);
        }

        // The checks run in this order: phone and amount, then mode-specific data, then the min
        // and max limits, then the KYC limit. Only after all of them does a confirm dialog appear,
        // and its OK button calls submitWithdrawal.
        withdrawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                // The phone, minus its first three characters, is validated for every mode, not
                // only "paytm".
                if(validateWithdrawInput(userDetails.getPhone().substring(3), amountEditText.getText().toString())){
                    if(selectedMode.contains("upi")){
                        // The UPI field holds the saved UPI id, so this checks that stored value
                        // against isValidUpi.
                        if(!isValidUpi(upiTextInput.getText().toString().trim())) {
                            Toast.makeText(WithdrawAmountActivity.this, R.string.withdraw_upi_valid , Toast.LENGTH_SHORT).show();
                            return ;
                        }
                    }else if(selectedMode.contains("bank")){
                        if(userDetails.getBankDetails() == null){
                            Toast.makeText(WithdrawAmountActivity.this, R.string.add_bank_account , Toast.LENGTH_SHORT).show();
                            return ;
                        }
                    }
                    // number and vpa are captured here so the dialog callbacks below use the
                    // values from the moment of the click.
                    String number = userDetails.getPhone();
                    Integer amount = Integer.valueOf(amountEditText.getText().toString());
                    String vpa = userDetails.getUpiId();
                    // With a minimum of 10 and a maximum of 5000, an amount of 5 shows the minimum
                    // dialog, 6000 shows the maximum dialog, and 10 and 5000 both pass. Each limit
                    // dialog has only an OK button that dismisses it.
                    if(amount < userDetails.getMinWithdrawal()){
                        AlertDialogBuilder ub = new AlertDialogBuilder(WithdrawAmountActivity.this, 3);
                        String message = getResources().getString(R.string.withdraw_dialog_formatted_limit);
                        message = String.format(message, DeviceUtils.formatAmount(userDetails.getMinWithdrawal(), DeviceUtils.getLocale(WithdrawAmountActivity.this)));
                        ub.setMessage(message);
                        ub.setPositiveButton(getResources().getString(R.string.ok),
                                        new AlertDialogBuilder.OnButtonClickListener() {
                                            @Override
                                            public void onClick(AlertDialogBuilder ub) {
                                                SoundPlayer.playClick();
                                                ub.dismiss();
                                            }
                                        });
                        ub.show();
                    } else if(amount > userDetails.getMaxWithdrawal()){
                        AlertDialogBuilder ub = new AlertDialogBuilder(WithdrawAmountActivity.this, 3);
                        String message = getResources().getString(R.string.withdraw_dialog_formatted_limit_max);
                        message = String.format(message, DeviceUtils.formatAmount(userDetails.getMaxWithdrawal(), DeviceUtils.getLocale(WithdrawAmountActivity.this)));
                        ub.setMessage(message);
                        ub.setPositiveButton(getResources().getString(R.string.ok),
                                        new AlertDialogBuilder.OnButtonClickListener() {
                                            @Override
                                            public void onClick(AlertDialogBuilder ub) {
                                                SoundPlayer.playClick();
                                                ub.dismiss();
                                            }
                                        });
                        ub.show();
                    } else if(appConfig.enableKyc && amount >= appConfig.withdrawalLimitWithoutKyc && userDetails.getKycStatus() != null
                            && !userDetails.getKycStatus().getStatus().toUpperCase().equals("APPROVED")) {
                        showKycDialog();
                    } else {
                        if(selectedMode.contains("upi")){
                            AlertDialogBuilder ub = new AlertDialogBuilder(WithdrawAmountActivity.this, 0);
                            ub.setHeading(getResources().getString(R.string.confirm));
                            String message = getResources().getString(R.string.withdraw_dialog_formatted_amount_number);
                            // The UPI confirmation shows the amount and the saved UPI id, but
                            // submits the phone number as the mobile argument.
                            message = String.format(message, amount, vpa);
                            ub.setMessage(message);
                            ub.setPositiveButton(getResources().getString(R.string.ok),
                                            new AlertDialogBuilder.OnButtonClickListener() {
                                                @Override
                                                public void onClick(AlertDialogBuilder ub) {
                                                    SoundPlayer.playClick();
                                                    ub.dismiss();
                                                    submitWithdrawal(amount, number, selectedMode);
                                                }
                                            });
                            ub.setNegativeButton(getResources().getString(R.string.cancel),
                                            new AlertDialogBuilder.OnButtonClickListener() {
                                                @Override
                                                public void onClick(AlertDialogBuilder ub) {
                                                    SoundPlayer.playClick();
                                                    ub.dismiss();
                                                }
                                            });
                            ub.show();

                        } else {
                            AlertDialogBuilder ub = new AlertDialogBuilder(WithdrawAmountActivity.this, 0);
                            ub.setHeading(getResources().getString(R.string.confirm));
                            String message = getResources().getString(R.string.withdraw_dialog_formatted_amount_number);
                            // For "paytm" the message shows the phone. Otherwise it shows the
                            // account number and bank name joined by " - ". The submit call below
                            // passes null instead of the number for every mode except "paytm".
                            message = String.format(message, amount, selectedMode.equals("paytm")?number:userDetails.getBankDetails().getAccountNumber() + " - "
                                    + userDetails.getBankDetails().getBankName());
                            ub.setMessage(message);
                            ub.setPositiveButton(getResources().getString(R.string.ok),
                                            new AlertDialogBuilder.OnButtonClickListener() {
                                                @Override
                                                public void onClick(AlertDialogBuilder ub) {
                                                    SoundPlayer.playClick();
                                                    ub.dismiss();
                                                    submitWithdrawal(amount, selectedMode.equals("paytm")?number:null, selectedMode);
                                                }
                                            });
                            ub.setNegativeButton(getResources().getString(R.string.cancel),
                                            new AlertDialogBuilder.OnButtonClickListener() {
                                                @Override
                                                public void onClick(AlertDialogBuilder ub) {
                                                    SoundPlayer.playClick();
                                                    ub.dismiss();
                                                }
                                            });
                            ub.show();
                        }
                    }
                }
            }
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout when no payout row is
        // usable.
        if(enableWithdraw) {
            withdrawButton.setVisibility(View.VISIBLE);
        }else {
            withdrawButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the bank details fresh from the session manager rather than from the userDetails
     * field. A null value leaves the views unchanged.
     */
    public void loadBankDetails(){
        BankDetails bankDetails = ((ZupeeApplication)getApplicationContext()).sessionManager.getUserDetail().getBankDetails();
        if(bankDetails != null){
            bankTextInput.setText(bankDetails.getAccountNumber());
            String acc = "A/C - " + bankDetails.getBankName();
            // Labels longer than 36 characters are cut to 36 plus "...". For example, "A/C - " (6
            // characters) plus a 40-character bank name gives 46 characters, so the first 36 are
            // kept.
            if(acc.length() > 36)
                acc = acc.substring(0, 36) + "...";
            bankInputLayout.setHint(acc);
            addBankButton.setVisibility(View.GONE);
        }
    }

    private boolean isValidUpi(String upi){
        boolean result = false;
        if(upi.matches("([\\w.-]*[@][\\w]*)")){
            result = true;
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The base class handles the message first. If it returns true, nothing here runs.
        if(super.handleMessage(msg)){
            return true;
        }
        // Code 70 shows the loader with the "message" field parsed from the message object's text,
        // and code 71 hides it. A parse failure is logged and no loader is shown.
        if(msg.what == 70){
            try {
               JSONObject jsonObject=new JSONObject(msg.obj.toString());
            showLoader(jsonObject.optString("message"));
            } catch (JSONException jsonException) {
                ErrorLogger.log(jsonException);
            }
        } else if (msg.what == 71) {
            hideLoader();
        } else if (msg.what == 2605) {
            // Code 2605 closes both the progress dialog and the loader, then parses an ApiResponse
            // with the shared Gson. Any exception in this branch ends in a generic error toast.
            try {
                dismissProgress();
                hideLoader();
                Gson gson = ChallengeManager.gson;
                ApiResponse response = gson.fromJson(msg.obj.toString(), ApiResponse.class);
                // On success, a success dialog shows the server message, and its OK button closes
                // the screen with the slide-out animation.
                if(response != null && response.isSuccess()){
                    AlertDialogBuilder ub2 = new AlertDialogBuilder(WithdrawAmountActivity.this, 2);
                    ub2.setHeaderText(getString(R.string.success));
                    ub2.setMessage(response.getMessage());
                    ub2.setPositiveButton(getString(com.bros.block.R.string.ok), ub3 -> {
                        ub3.dismiss();
                        finishWithAnimation();
                    });
                    ub2.show();
                }else {
                    // A failed reply with a nudge shows the nudge dialog. Its action shows the
                    // loader again.
                    if (response != null && response.getNudge() != null) {
                        NudgeTracker.trackNudge(NudgePlace.WITHDRAW_COINS, response.getNudge());
                        final NudgeDialog nudgeDialog = NudgeDialog.newInstance(response.getNudge());
                        nudgeDialog.show(getSupportFragmentManager(), "");
                        nudgeDialog.setListener(new NudgeDialog.Listener() {
                            @Override
                            public void onActionClicked() {
                                showLoader(getString(R.string.please_wait));
                            }
                        });

                    } else {
                        // Without a nudge, an error dialog shows the server error text, or a
                        // generic message when the reply did not parse.
                        AlertDialogBuilder ub = new AlertDialogBuilder(WithdrawAmountActivity.this, 1);
                        ub.setHeading(getString(R.string.error));
                        ub.setMessage(response != null ? response.getError() : getString(R.string.some_error_occured));
                        ub.setPositiveButton(getString(R.string.ok), ub1 -> {
                            ub1.dismiss();
                        });
                        ub.show();
                    }
                }
            }catch (Exception e){
                Toast.makeText(this,getString(R.string.error_occurred),Toast.LENGTH_LONG).show();
            }
        }else if(msg.what == 2806){
            // Code 2806 hides the loader that onCreate showed. It parses a nudge only when the
            // JSON has a "nudge" key.
            try {
                hideLoader();
                JSONObject response = new JSONObject(msg.obj.toString());
                if(response.has("nudge")){
                    String nudgeData = response.optString("nudge");
                    Gson gson = ChallengeManager.gson;
                    NudgeResponse nudgeResponse = gson.fromJson(nudgeData, NudgeResponse.class);
                    if (nudgeResponse != null) {
                        NudgeTracker.trackNudge(NudgePlace.WITHDRAW_SCREEN, nudgeResponse);
                        final NudgeDialog nudgeDialog = NudgeDialog.newInstance(nudgeResponse);
                        nudgeDialog.show(getSupportFragmentManager(), "");
                        nudgeDialog.setListener(new NudgeDialog.Listener() {

                            // For a nudge that is not soft, dismissing it calls finish and closing
                            // it calls goBack. A soft nudge leaves the screen open in both cases.
                            @Override
                            public void onDismissed() {
                                if(!nudgeResponse.isSoftNudge()) {
                                    finish();
                                }
                            }

                            @Override
                            public void onClosed() {
                                if(!nudgeResponse.isSoftNudge()) {
                                    goBack();
                                }
                            }
                        });

                    }
                }
            } catch (Exception e) {
                // Exceptions in this branch are only logged, so the user sees no message.
                ErrorLogger.log(e);
            }
        }
        // Returns false even after handling one of the codes above.
        return false;
    }

    /**
     * Selects exactly one of the three icons and stores the matching mode string. An index outside
     * 0 to 2 changes nothing.
     */
    private void selectOption(int selected, boolean isSelected) {
        switch (selected){
            case 0:
                    paytmSelectedIcon.setSelected(true);
                    bankSelectedIcon.setSelected(false);
                    upiSelectedIcon.setSelected(false);
                    selectedMode = "paytm";
                break;
            case 1:
                    paytmSelectedIcon.setSelected(false);
                    bankSelectedIcon.setSelected(true);
                    upiSelectedIcon.setSelected(false);
                    selectedMode = "bank";
                break;
            case 2:
                    paytmSelectedIcon.setSelected(false);
                    bankSelectedIcon.setSelected(false);
                    upiSelectedIcon.setSelected(true);
                    selectedMode = "upi";
                break;
        }
    }

    /**
     * The mobile must be ten digits starting with 6, 7, 8 or 9. "9876543210" passes on to
     * validateAmount, while "5876543210" shows a toast and returns false. A null mobile returns
     * false with no toast.
     */
    public boolean validateWithdrawInput(String mobile, String amount){
        boolean result = false;
        if(mobile!=null){
            if(mobile.matches("^[6789][0-9]{9}$")){
                result = validateAmount(amount);
            }else {
                Toast.makeText(this, getResources().getString(R.string.withdraw_dialog_valid_number), Toast.LENGTH_LONG).show();
            }
        }

        return result;
    }

    /**
     * With 500 actual coins: "600" shows the too-large toast, "0" and "500" return true, and
     * "abc", an empty field, decimals or values beyond the int range show the enter-amount toast.
     * A negative such as "-5" parses but fails the non-negative check, so it returns false with no
     * toast.
     */
    private boolean validateAmount(String amount){
        boolean result = false;
        try{
            Integer number = Integer.valueOf(amount);
            if(number > userDetails.getActualCoins()){
                Toast.makeText(this, getResources().getString(R.string.withdraw_dialog_amount_greater), Toast.LENGTH_SHORT).show();;
            }else if(number >= 0){
                result = true;
            }
        }catch (NumberFormatException e){
            result = false;
            Toast.makeText(this, getResources().getString(R.string.withdraw_dialog_enter_amount), Toast.LENGTH_SHORT).show();;
        }
        return result;
    }

    /**
     * Shows a non-cancelable progress dialog, then logs a withdraw event to two analytics sinks
     * with the balances, amount, current time and mode. Finally it sends the number, coins and
     * transfer mode under "WITHDRAW_COINS". The 2605 branch of handleMessage is what calls
     * dismissProgress.
     */
    public void submitWithdrawal(Integer amount, String mobile, String mode) {
        showProgress(getResources().getString(R.string.processing));
        Map<String, Object> params = new HashMap<>();
        params.put("uid", UserSession2.instance.getUid());
        params.put("winning_amount_available", userDetails.getActualCoins());
        params.put("bonus_amount_available", userDetails.getBonusCoins());
        params.put("requested_amount", amount);
        params.put("date", new Date(TimeUtils.currentTime()));
        params.put("packageName", "in.ludo.supremegold");
        params.put("mode", mode);
        AnalyticsManager.getInstance().logEvent(AnalyticsManager.getInstance().withdrawEvent, params);
        AnalyticsManager.getInstance().getCleverTap(this).pushEvent(AnalyticsManager.getInstance().withdrawEvent, params);
        {
            JSONObject postBody = new JSONObject();
            try {
                postBody.put("number", mobile);
                postBody.put("coins", amount);
                postBody.put("transferMode",mode);
                NudgeTracker.track(NudgePlace.WITHDRAW_COINS, postBody);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            AnalyticsLogger.send(postBody, "WITHDRAW_COINS");
        }
    }

    /**
     * Dismisses the dialog only if it is showing, then drops the reference, so a second call does
     * nothing.
     */
    public void dismissProgress(){
        if(progressDialog!=null){
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog=null;
        }
    }
    public void finishWithAnimation(){
        // Passing 0 means no enter animation, while the closing screen slides out to the right.
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Formats the template, then sizes the text from the first occurrence of the amount to the end
     * at 22 dip (the true flag selects dip). With "Balance: %s" and "120", the full text is
     * "Balance: 120", so characters 9 to 12 are enlarged.
     */
    private SpannableString buildBalanceText(String template, String amount) {
        String fullText = String.format(template, amount);
        SpannableString spannable = new SpannableString(fullText);
        int start = fullText.indexOf(amount);
        int end = fullText.length();
        if (start < end) {
            int sizeSp = 22;
            spannable.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, 0);
        }
        return spannable;
    }

    /**
     * Each call creates a new dialog and replaces the field. It cannot be cancelled by the user
     * and stays up until dismissProgress runs.
     */
    public void showProgress(String message) {
        progressDialog = new AlertDialogBuilder(WithdrawAmountActivity.this, 5);
        progressDialog.setHeading(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
