/*
 * Screen that collects a bank account holder name, an IFSC code and an account number, checks them
 * locally, and passes them to AnalyticsLogger.send under the SUBMIT_BANK_DETAILS tag. On every
 * resume it shows either the bank form or a KYC prompt, based on the user's KYC status and two
 * remote config flags. validateForm builds a fresh BankAccountForm in accountForm, and
 * submitBankDetails reads from it, so validation has to succeed before submission. A
 * non-cancelable progress dialog stays up until processMessage handles message 2609. That JSON
 * reply either stores the returned BankDetails on the session user and shows a success dialog that
 * closes the screen, or shows the server's error text.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bros.block.R;
import com.google.android.material.textfield.TextInputEditText;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.startapp.sdk.adsbase.StartAppAd;

import in.cyritro.core.utils.ZupeeApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsLogger;
import unnamed.BankAccountForm;
import unnamed.BankDetails;
import unnamed.ChallengeManager;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameManager;
import com.google.gson.Gson;
import unnamed.KycStatus;
import unnamed.ShareConfig;
import unnamed.SoundPlayer;

@Instrumented
public class AddBankAccountActivity extends BaseActivityCompat {

    /**
     * Form inputs. accountNumberInput is masked in onCreate, and confirmNumberInput must equal it
     * exactly for validateForm to pass.
     */
    public TextInputEditText accountHolderNameInput, ifscCodeInput, accountNumberInput, confirmNumberInput;
    /**
     * Non-null only between showProgressDialog and dismissProgressDialog.
     */
    public AlertDialogBuilder progressDialog;
    public TextView titleView;
    public ImageView backButton, bankIcon;
    public Button proceedButton;
    /**
     * Replaced on every validateForm call. After a failed check it holds only the fields stored
     * before that check, e.g. the name alone when the IFSC code is empty.
     */
    public BankAccountForm accountForm;
    public ZupeeApplication zupeeApplication;
    /**
     * After onResume runs, one of these two panels is visible and the other is gone.
     */
    public ConstraintLayout bankLayout, kycDialogLayout;
    /**
     * Assigned at the end of onCreate and read by showKycRequired when it styles each document
     * row.
     */
    public GameManager typefaceHelper;

    /**
     * Delegates to hideSoftKeyboard.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        hideSoftKeyboard(activity);
    }

    public static void hideSoftKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // With no focused view, a new unattached View supplies the window token so getWindowToken
        // is not called on null.
        if (focusedView == null) {
            focusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * Dismisses only if the dialog is showing, and always clears the field, so a second call does
     * nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Expects validateForm to have just returned true, because all three values come from
     * accountForm. A JSONException is only logged, and send still runs with whatever fields were
     * put before it.
     */
    public void submitBankDetails() {
        showProgressDialog(getResources().getString(R.string.processing));
        JSONObject params = new JSONObject();
        try {
            params.put("accountHolderName", accountForm.getAccountHolderName());
            params.put("ifscCode", accountForm.getIfscCode());
            params.put("accountNumber", accountForm.getAccountNumber());
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        AnalyticsLogger.send(params, "SUBMIT_BANK_DETAILS");
    }

    /**
     * Switches the screen to the KYC panel, fills its header, message and document list, and wires
     * its button to open KYCActivity.
     */
    public final void showKycRequired() {
        bankLayout.setVisibility(View.GONE);
        bankIcon.setVisibility(View.GONE);
        kycDialogLayout.setVisibility(View.VISIBLE);
        TextView kycStatusMessage1 = findViewById(R.id.tv_kyc_header);
        TextView kycStatusMessage2 = findViewById(R.id.tv_kyc_message);
        LinearLayout kycList = findViewById(R.id.infoList);
        TextView startKYC = findViewById(R.id.buttonProceedKyc);

        // Remote-config text is used only when it is non-empty and the user's language preference
        // is exactly "en". Otherwise the bundled string applies, so a user with preference "hi"
        // always sees R.string.kyc_dialog_t2. The same rule picks message2.
        String message1 = !zupeeApplication.analyticsHelper.completeKycBeforeBankAccountText.isEmpty() &&
                (zupeeApplication.sessionManager.getUserDetail().getLanguagePreference().equals("en")) ?
                zupeeApplication.analyticsHelper.completeKycBeforeBankAccountText : getResources().getString(R.string.kyc_dialog_t2);
        String message2 = !zupeeApplication.analyticsHelper.submitKycDocumentsListText.isEmpty() &&
                (zupeeApplication.sessionManager.getUserDetail().getLanguagePreference().equals("en")) ?
                zupeeApplication.analyticsHelper.submitKycDocumentsListText : getResources().getString(R.string.kyc_dialog_msg);

        kycStatusMessage1.setText(message1);
        kycStatusMessage2.setText(message2);
        // onResume can call this on every return to the screen, so old rows are cleared first;
        // otherwise each resume would append a duplicate list.
        kycList.removeAllViews();
        int count = 0;
        for(String document : zupeeApplication.analyticsHelper.kycDocumentsAllowed) {
            document = String.format("\u2022 %s", document);
            TextView optionView = new TextView(this);
            optionView.setText(document);
            // Ids follow list order: 908765 for the first document, 908766 for the second, and so
            // on.
            optionView.setId(908765 + count);
            optionView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Top padding is 10 raw pixels, while the text size is 16 dip.
            optionView.setPadding(0, 10, 0, 0);
            optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            optionView.setTextColor(getResources().getColor(R.color.blue_300));
            optionView.setTypeface(typefaceHelper.e);
            kycList.addView(optionView);
            count += 1;
        }

        // Re-registered on each call; each registration replaces the previous listener.
        startKYC.setOnClickListener(v -> {
            SoundPlayer.playClick();
            Intent kycIntent = new Intent(AddBankAccountActivity.this, KYCActivity.class);
            startActivity(kycIntent);
        });
    }

    /**
     * Style code 5 with setCancelable(false): back presses do not close it, and it stays until
     * dismissProgressDialog runs.
     */
    public void showProgressDialog(String message) {
        progressDialog = new AlertDialogBuilder(this, 5);
        progressDialog.setTitle(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Navigation runs first, then an ad is requested on every back press.
        navigateBack();
        //Show startAppAd
        StartAppAd.showAd(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zupeeApplication = (ZupeeApplication) getApplicationContext();
        if (zupeeApplication.sessionManager == null)
            DeviceUtils.restartApp(this);
        kycDialogLayout = findViewById(R.id.cl_dialog_kyc);
        bankLayout = findViewById(R.id.bank_layout);
        bankIcon = findViewById(R.id.iv_bank_icon);
        accountHolderNameInput = findViewById(R.id.accountHolderNameTextView);
        ifscCodeInput = findViewById(R.id.ifscCodeTextView);
        accountNumberInput = findViewById(R.id.accountNumberTextView);
        confirmNumberInput = findViewById(R.id.confirmNumberTextView);
        backButton = findViewById(R.id.backBtn);
        titleView = findViewById(R.id.titleToolbar);
        titleView.setText(getString(R.string.your_bank_details));
        proceedButton = findViewById(R.id.proceedButton);

        backButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            navigateBack();
        });

        proceedButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            // Only a form that passes validateForm, which fills accountForm, is submitted.
            if (validateForm()) {
                submitBankDetails();
            }
        });

        // Shows the account number as dots; validateForm still compares its plain text with the
        // confirm field.
        accountNumberInput.setTransformationMethod(new PasswordTransformationMethod());

        // Pressing Done on the confirm field hides the keyboard and runs the same
        // validate-then-submit path as the proceed button. Returning true consumes Done, and every
        // other action falls through to default handling.
        confirmNumberInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(AddBankAccountActivity.this);
                if (validateForm()) {
                    submitBankDetails();
                }
                handled = true;
            }
            return handled;
        });
        typefaceHelper = GameManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and callbacks on the inherited handler so none are delivered
        // after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the return from KYCActivity, so an approval reached there
        // replaces the KYC panel with the form.
        KycStatus kycStatus = zupeeApplication.sessionManager.getUserDetail().getKycStatus();
        ShareConfig shareConfig = zupeeApplication.analyticsHelper;
        // The status check ignores case, so "approved" counts. A null kycStatus skips this branch,
        // and a non-null one with a null status string throws here.
        if ( kycStatus != null && kycStatus.getStatus().toUpperCase().equals("APPROVED")) {
            bankLayout.setVisibility(View.VISIBLE);
            kycDialogLayout.setVisibility(View.GONE);
        } else if ( shareConfig != null && shareConfig.enableKyc && shareConfig.enableKycForBank) {
            showKycRequired();
        }
        else {
            bankLayout.setVisibility(View.VISIBLE);
            kycDialogLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_bank_account;
    }

    /**
     * Checks run in order: name, IFSC code, both account fields non-empty, then the two account
     * numbers equal. The first failure shows its toast and returns false. Only emptiness is
     * tested, so a name of spaces passes.
     */
    public boolean validateForm() {
        accountForm = new BankAccountForm();
        if (accountHolderNameInput.getText().toString().isEmpty()) {
            Toast.makeText(this,
                    getResources().getString(R.string.account_form_error_name),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Stored upper-cased, e.g. "john doe" becomes "JOHN DOE"; the same applies to the IFSC
        // code and the account number.
        accountForm.setAccountHolderName(accountHolderNameInput.getText().toString().toUpperCase());
        if (ifscCodeInput.getText().toString().isEmpty()) {
            Toast.makeText(this,
                    getResources().getString(R.string.account_form_error_ifsc),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        accountForm.setIfscCode(ifscCodeInput.getText().toString().toUpperCase());
        if (accountNumberInput.getText().toString().isEmpty() || confirmNumberInput.getText().toString().isEmpty()) {
            Toast.makeText(this,
                    getResources().getString(R.string.account_form_error_account_number),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // The comparison happens before upper-casing, so "12ab" and "12AB" are rejected as a
        // mismatch.
        if (!accountNumberInput.getText().toString().equals(confirmNumberInput.getText().toString())) {
            Toast.makeText(this,
                    getResources().getString(R.string.account_form_error_number_not_match),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        accountForm.setAccountNumber(accountNumberInput.getText().toString().toUpperCase());
        return true;
    }

    @Override
    public boolean processMessage(Message msg) {
        // Messages the base class handles end here with true. Code 2609 handled below still
        // returns false.
        if(super.processMessage(msg))return true;
        switch (msg.what) {
            case 2609: {
                // Dismissed before parsing, so the dialog closes even when the reply is malformed.
                dismissProgressDialog();
                try {
                    JSONObject body = new JSONObject(msg.obj.toString());
                    // optBoolean yields false for a missing "success" key. A parseable body
                    // without it takes the error branch, where optString gives an empty message if
                    // "error" is also absent.
                    if (body.optBoolean("success")) {
                        Gson gson = ChallengeManager.gson;
                        String bankDetailsJson = body.optString("bankDetails");
                        // Parsing goes through the New Relic Gson wrapper when a Gson instance is present
                        BankDetails bankDetails = (BankDetails) (!(gson instanceof Gson)
                                ? gson.fromJson(bankDetailsJson, BankDetails.class)
                                : GsonInstrumentation.fromJson(gson, bankDetailsJson, BankDetails.class));
                        // Cached on the session user so later screens reading the user detail see
                        // the new bank details.
                        zupeeApplication.sessionManager.getUserDetail().setBankDetails(bankDetails);
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, 2);
                        dialogBuilder.setTitle(getString(R.string.success));
                        // Uses the server's "message" when present, else the bundled
                        // account_request_received text.
                        dialogBuilder.setMessage(body.optString("message", getString(R.string.account_request_received)));
                        // OK closes the dialog and finishes the activity. The error dialog below
                        // keeps the screen open so the user can retry.
                        dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog) -> {
                            SoundPlayer.playClick();
                            dialog.dismiss();
                            finish();
                        });
                        dialogBuilder.show();
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, 1);
                        dialogBuilder.setTitle(getResources().getString(R.string.error));
                        dialogBuilder.setMessage(body.optString("error"));
                        dialogBuilder.setPositiveButton(getString(R.string.ok),
                                (dialog) -> {
                                    SoundPlayer.playClick();
                                    dialog.dismiss();
                                }
                                );
                        dialogBuilder.show();
                    }
                } catch (Exception ignore) {
                    ErrorLogger.logException(ignore);
                    Toast.makeText(this,
                            getResources().getString(R.string.error_occurred),
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        return false;
    }
}
