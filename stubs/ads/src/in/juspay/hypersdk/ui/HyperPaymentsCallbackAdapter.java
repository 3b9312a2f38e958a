package in.juspay.hypersdk.ui;

import org.json.JSONObject;

import in.juspay.hypersdk.data.JuspayResponseHandler;

/**
 * Stand-in for Juspay HyperSDK's callback (in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter),
 * which is not served here: the payment session's events ({"event", "payload"}) reach onEvent.
 */
public abstract class HyperPaymentsCallbackAdapter {
    public abstract void onEvent(JSONObject event, JuspayResponseHandler handler);
}
