package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bros.block.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import in.cyritro.core.utils.SMSBroadcastReceiver;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone check before a first withdrawal, in two steps: the user enters a 10-digit mobile
 * number and asks for an OTP (the screen sends REQUEST_OTP and passes the reply back with
 * onOtpRequestResult); then enters the OTP and verifies it (VERIFY_OTP; the reply comes back with
 * setVerified or showError). The user can skip. The screen sends the requests (OtpListener).
 * Once the OTP is sent, its SMS is awaited through the SMS Retriever (SMSBroadcastReceiver), and
 * the code it carries is filled in. As it shows, the phone offers its numbers (Play services' hint picker, request 1001): the screen hands
 * the one picked to setPhoneNumber.
 */
public class OtpDialog {
    /** Told when the dialog goes away. */
    public interface DismissListener {
        void onDismiss();
    }

    private static final int PHONE_DIGITS = 10;
    private static final int PHONE_HINT_REQUEST = 1001;

    private final Context context;
    private final Dialog dialog;
    private final OtpListener listener;
    private final EditText phoneInput;
    private final EditText otpInput;
    private final TextView status;
    private final Button primary;
    private DismissListener dismissListener;
    private boolean otpSent;
    private boolean verified;
    private String phoneNumber = "";
    private SMSBroadcastReceiver smsReceiver;

    public OtpDialog(Context context, OtpListener listener) {
        this.listener = listener;
        this.context = context;
        dialog = new Dialog(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.verify_phone_title);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        phoneInput = new EditText(context);
        phoneInput.setHint(R.string.phone_hint);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        otpInput = new EditText(context);
        otpInput.setHint(R.string.otp_hint);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpInput.setVisibility(View.GONE);
        status = new TextView(context);
        status.setVisibility(View.GONE);
        primary = new Button(context);
        primary.setText(R.string.send_otp);
        primary.setOnClickListener(v -> onPrimary());
        Button skip = new Button(context);
        skip.setText(R.string.skip);
        skip.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onSkipped();
        });
        root.addView(title);
        root.addView(phoneInput);
        root.addView(otpInput);
        root.addView(status);
        root.addView(primary);
        root.addView(skip);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> {
            stopSmsListening();
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    private void onPrimary() {
        try {
            if (!otpSent) {
                String phone = digits(phoneInput.getText().toString());
                if (phone.length() != PHONE_DIGITS) {
                    showError(dialog.getContext().getString(R.string.withdraw_dialog_valid_number));
                    return;
                }
                phoneNumber = phone;
                status.setVisibility(View.GONE);
                listener.onRequestOtp(new JSONObject().put("phone", phone));
            } else {
                String otp = digits(otpInput.getText().toString());
                if (otp.isEmpty()) return;
                status.setVisibility(View.GONE);
                listener.onVerifyOtp(new JSONObject().put("phone", phoneNumber).put("otp", otp));
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /** The number, digits only, without the country code (e.g. from "+91 98765 43210"). */
    private static String digits(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() > PHONE_DIGITS && digits.startsWith("91")) digits = digits.substring(digits.length() - PHONE_DIGITS);
        return digits;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showDialog() {
        dialog.show();
        if (context instanceof Activity) {
            try {
                PendingIntent hint = Credentials.getClient((Activity) context).getHintPickerIntent(
                        new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build());
                ((Activity) context).startIntentSenderForResult(hint.getIntentSender(), PHONE_HINT_REQUEST, null, 0, 0, 0);
            } catch (Exception e) {
                // No Play services: the number is typed.
                ErrorLogger.log(e);
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Fills in the number (e.g. the one the phone offered). */
    public void setPhoneNumber(String phone) {
        phoneInput.setText(digits(phone != null ? phone : ""));
    }

    /** The number the OTP was asked for (10 digits). */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The server's answer to the OTP request: on success the OTP can be entered. */
    public void onOtpRequestResult(String message, boolean success) {
        status.setText(message);
        status.setTextColor(success ? Color.DKGRAY : Color.RED);
        status.setVisibility(message != null && !message.isEmpty() ? View.VISIBLE : View.GONE);
        if (success) {
            otpSent = true;
            phoneInput.setEnabled(false);
            otpInput.setVisibility(View.VISIBLE);
            primary.setText(R.string.verify);
            listenForSms();
        }
    }

    /** Waits for the OTP's SMS (SMS Retriever) and fills in the code it carries. */
    private void listenForSms() {
        if (smsReceiver != null) return;
        Context context = dialog.getContext();
        try {
            SmsRetriever.getClient(context).startSmsRetriever();
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
        }
        smsReceiver = new SMSBroadcastReceiver();
        smsReceiver.setSmsListener(code -> {
            if (!code.isEmpty()) otpInput.setText(code);
        });
        ContextCompat.registerReceiver(context, smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
    }

    private void stopSmsListening() {
        if (smsReceiver != null) {
            dialog.getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /** The OTP was right: the dialog closes and the screen goes on. */
    public void setVerified(boolean verified) {
        this.verified = verified;
        if (verified) {
            dialog.dismiss();
            listener.onVerified(true);
        }
    }

    public void showError(String error) {
        status.setText(error);
        status.setTextColor(Color.RED);
        status.setVisibility(View.VISIBLE);
    }

    /** Back from another app (e.g. to read the SMS): the check goes on where it was. */
    public void resumeVerification() {
        if (!verified && !dialog.isShowing()) dialog.show();
        if (otpSent) otpInput.requestFocus();
    }
}
