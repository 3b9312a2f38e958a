package in.juspay.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

/**
 * Stand-in for Juspay HyperSDK's payment session (in.juspay.services.HyperServices), which is not
 * served here. It holds only what the app calls, and no payment is ever made through it: initiate
 * answers "initiate_result", and every process answers "process_result" with the status "unpaid"
 * (no money moves; the server, asked to confirm the order, finds it unpaid). Events reach the
 * callback on the main thread, as the SDK's do.
 */
public class HyperServices {
    private final Handler main = new Handler(Looper.getMainLooper());
    private HyperPaymentsCallbackAdapter callback;
    private boolean initialised;

    public HyperServices(Activity activity) {
    }

    /** Starts a payment session; its events go to the callback. */
    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        initialised = true;
        send("initiate_result", payload.optJSONObject("payload"));
    }

    public boolean isInitialised() {
        return initialised;
    }

    /** Runs the payment of the payload: it is never paid. */
    public void process(JSONObject payload) {
        if (!initialised) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            JSONObject inner = payload.optJSONObject("payload");
            result.put("orderId", inner != null ? inner.optString("orderId") : "");
            result.put("status", "unpaid");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send("process_result", result);
    }

    /** Ends the session. */
    public void terminate() {
        initialised = false;
        callback = null;
    }

    /** A back press during a session ends it unpaid; true as the press is taken. */
    public boolean onBackPressed() {
        terminate();
        return true;
    }

    private void send(String event, JSONObject payload) {
        HyperPaymentsCallbackAdapter target = callback;
        main.post(() -> {
            if (target == null || callback != target) {
                return;
            }
            JSONObject message = new JSONObject();
            try {
                message.put("event", event);
                message.put("payload", payload != null ? payload : new JSONObject());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            target.onEvent(message, null);
        });
    }
}
