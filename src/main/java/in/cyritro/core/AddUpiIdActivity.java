/*
 * Screen where the user enters a UPI ID. The ID is checked against a remotely configurable
 * pattern, then sent trimmed and lower-cased through AnalyticsLogger.send under the ADD_UPI_ID
 * tag. A non-cancelable progress dialog shows on submit and closes when processMessage handles
 * message 2751. That reply either saves the returned upiId on the session user and shows a success
 * dialog that closes the screen, or shows the server's error. The explanatory image is chosen once
 * in onCreate from the app language.
 */
package in.cyritro.core;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bros.block.R;
import com.google.android.material.textfield.TextInputEditText;
import com.startapp.sdk.adsbase.StartAppAd;

import in.cyritro.core.utils.ZupeeApplication;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsLogger;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import unnamed.LanguageUtils;
import unnamed.SoundPlayer;

public class AddUpiIdActivity extends BaseActivityCompat {
    public TextInputEditText upiIdInput;
    /**
     * Non-null only between showProgressDialog and dismissProgressDialog.
     */
    public AlertDialogBuilder progressDialog;
    public TextView titleView;
    public ImageView backButton;
    /**
     * Default used only until onCreate replaces it with the value from LanguageUtils.getLanguage.
     */
    public String languageCode = "en";
    public ImageView upiDescriptionImage;
    public Button submitButton;
    public ZupeeApplication zupeeApplication;

    /**
     * Dismisses only if the dialog is showing, and always clears the field, so repeated calls do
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
     * The ID arrives already trimmed and lower-cased from the submit listener. A JSONException is
     * only logged, and send still runs.
     */
    public void submitUpiId(String upiId) {
        showProgressDialog(getResources().getString(R.string.processing));
        JSONObject params = new JSONObject();
        try {
            params.put("upiId", upiId);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
        AnalyticsLogger.send(params, "ADD_UPI_ID");
    }

    public void showProgressDialog(String message) {
        progressDialog = new AlertDialogBuilder(this, 5);
        progressDialog.setTitle(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public final boolean isValidUpiId(String upiId){
        if (zupeeApplication.analyticsHelper != null && !TextUtils.isEmpty(
                zupeeApplication.analyticsHelper.upiRegex
        )){
            return upiId.matches(zupeeApplication.analyticsHelper.upiRegex);
        }
        return upiId.matches("([\\w.-]*[@][\\w]*)");
    }

    public boolean validateUpiInput() {
        // Emptiness is tested on the raw text and the pattern on the trimmed text, so "  a@b  "
        // passes, while "   " fails the pattern with the built-in regex.
        if (upiIdInput.getText().toString().isEmpty() || !isValidUpiId(upiIdInput.getText().toString().trim())) {
            Toast.makeText(this,
                    getResources().getString(R.string.withdraw_upi_valid),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zupeeApplication = (ZupeeApplication) getApplicationContext();
        if (zupeeApplication.sessionManager == null)
            DeviceUtils.restartApp(this);
        upiIdInput = findViewById(R.id.upiIdTextView);
        backButton = findViewById(R.id.backBtn);
        titleView = findViewById(R.id.titleToolbar);
        titleView.setText(getString(R.string.your_upi_id));
        submitButton = findViewById(R.id.proceedButton);
        upiDescriptionImage = findViewById(R.id.upi_description_text);
        languageCode = LanguageUtils.getLanguage(this);
        // Only the code "hi" gets the Hindi image; every other language gets the English one.
        if (languageCode.equals("hi")) {
            upiDescriptionImage.setImageResource(R.drawable.upi_text_hindi);
        } else {
            upiDescriptionImage.setImageResource(R.drawable.upi_text_english);
        }

        backButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            navigateBack();
        });

        submitButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            if (validateUpiInput()) {
                // Sent trimmed and lower-cased, e.g. " Name@OkBank " becomes "name@okbank".
                submitUpiId(Objects.requireNonNull(upiIdInput.getText()).toString().trim().toLowerCase());
            }
        });
        GameManager.getInstance();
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
        // An ad is requested on every pause, including when the screen finishes after a successful
        // add.
        StartAppAd.showAd(this);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_upi_id;
    }

    @Override
    public boolean processMessage(Message msg) {
        // Messages the base class handles end here with true. Code 2751 handled below still
        // returns false.
        if(super.processMessage(msg))return true;
        switch (msg.what) {
            case 2751: {
                dismissProgressDialog();
                try {
                    // Gson's JsonObject.get returns null for absent keys, so a reply missing
                    // "success", "upiId" or "error" (whichever is read) throws and ends in the
                    // catch's generic toast.
                    JsonObject responseJson = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                    if (responseJson.get("success").getAsBoolean()) {
                        // The server's upiId, not the typed text, is cached on the session user.
                        zupeeApplication.sessionManager.getUserDetail().setUpiId(
                                responseJson.get("upiId").getAsString()
                        );
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, 2);
                        dialogBuilder.setTitle(getResources().getString(R.string.success));
                        dialogBuilder.setMessage(getResources().getString(R.string.upi_add_request_received));
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                                (dialog) -> {
                                    SoundPlayer.playClick();
                                    dialog.dismiss();
                                    // OK closes the dialog and finishes the activity. The error
                                    // dialog below keeps the screen open for another try.
                                    finish();
                                });
                        dialogBuilder.show();
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, 1);
                        dialogBuilder.setTitle(getResources().getString(R.string.error));
                        dialogBuilder.setMessage(responseJson.get("error").getAsString());
                        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                                (dialog) -> {
                                    SoundPlayer.playClick();
                                    dialog.dismiss();
                                });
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
