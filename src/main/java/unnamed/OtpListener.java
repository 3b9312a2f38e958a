package unnamed;

import org.json.JSONObject;

/** The phone check's steps, for the screen that sends its requests: request and verify an OTP, done, skipped. */
public interface OtpListener {
    void onVerified(boolean success);

    /** Send VERIFY_OTP with this payload ({"phone", "otp"}). */
    void onVerifyOtp(JSONObject request);

    /** Send REQUEST_OTP with this payload ({"phone"}). */
    void onRequestOtp(JSONObject request);

    void onSkipped();
}
