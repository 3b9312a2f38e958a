package in.juspay.hypersdk.data;

/**
 * Stand-in for Juspay HyperSDK's response handler (in.juspay.hypersdk.data.JuspayResponseHandler),
 * which is not served here. The app only receives it with an event, so it has no members.
 */
public interface JuspayResponseHandler {
}
