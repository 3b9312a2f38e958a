/*
 * Tracks network reachability and socket latency as process-wide state and reports a
 * ConnectivityState to the game layer. Network callbacks, latency samples and markWeak update
 * connected and connectivityState, then call updateConnectivityState, which also checks the
 * GameManager sockets. Every report goes through sendStateDelayed as a JSON message with what 2770
 * on GameSocket.handler. Each send first cancels any queued one, so only the newest report is
 * delivered. buildNetworkLog summarizes recent samples for the NETWORK_STATUS analytics event.
 * Nothing here synchronizes the lists or counters.
 */
package in.cyritro.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsEvents;
import unnamed.AnalyticsManager;
import unnamed.DebugLog;
import unnamed.FirebaseUtils;
import unnamed.GameManager;
import unnamed.GameSocket;

@Instrumented
public class GameConnectivityManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile GameConnectivityManager instance;
    /**
     * One-minute window used both for pruning sampleTimes and for choosing the recent network
     * states.
     */
    public static long timeWindowMillis = 60000;
    public static boolean connected = false;
    public static ConnectivityState connectivityState = ConnectivityState.STABLE;
    /**
     * updateLatency decides once per strikeLimit calls. The latency of that deciding call,
     * compared with latencyLimitMs, picks WEAK or STABLE.
     */
    public static int strikeLimit = 2;
    public static int latencyStrikes = 0;
    public static int latencyLimitMs = 400;
    public boolean verboseLogging = false;
    public boolean analyticsEnabled = false;

    public enum ConnectivityState {
        STABLE, WEAK, UNSTABLE, DISCONNECTED
    }

    public static GameConnectivityManager getInstance() {
        if (instance == null) {
            synchronized (GameConnectivityManager.class) {
                if (instance == null) {
                    instance = new GameConnectivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Timestamps of non-zero latency samples from recordLatencySample, kept oldest first and
     * trimmed to the window.
     */
    public final ArrayList<Long> sampleTimes = new ArrayList<>();
    /**
     * Network state entries in the order onNetworkStateChanged received them.
     */
    public final ArrayList<NetworkStateEntry> networkStates = new ArrayList<>();
    /**
     * Running sum and count of every latency passed to updateLatency since creation.
     */
    public long totalLatency = 0L;
    public int latencyCount;

    public static class NetworkStateEntry {
        /**
         * The entry reads type -1 and an empty extra until update stamps it with the current time.
         */
        public int networkType = -1;
        public String networkTypeExtra = "";
        public long timestamp;
        public static int version = 1;
        public static int sequence = 0;

        public NetworkStateEntry() {
        }

        public void update(int netType, String netTypeExtra) {
            timestamp = System.currentTimeMillis();
            networkType = netType;
            networkTypeExtra = netTypeExtra;
        }
    }

    /**
     * Builds the analytics payload, with every value stored as a string. LT is the given latency;
     * onNetworkLost passes Integer.MAX_VALUE, so it reads 2147483647. DI is the count of samples
     * left in the window. NS is the count of recent states and is omitted when there are none. NT
     * and NTE come from the newest state.
     */
    public HashMap<String, Object> buildNetworkLog(long networkLatency) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("LT", String.valueOf(networkLatency));
        // Called with 0 only to drop stale sample times, because zero neither changes the state
        // nor adds a sample.
        recordLatencySample(0);
        eventMap.put("DI", String.valueOf(sampleTimes.size()));
        if (getRecentNetworkStates() != null)
            eventMap.put("NS", String.valueOf(getRecentNetworkStates().size()));
        if (networkStates.size() > 0) {
            NetworkStateEntry networkStateEntry = networkStates.get(networkStates.size() - 1);
            if (networkStateEntry != null) {
                eventMap.put("NT", String.valueOf(networkStateEntry.networkType));
                eventMap.put("NTE", String.valueOf(networkStateEntry.networkTypeExtra));
            }
        }
        FirebaseUtils.log("Network status logged");
        return eventMap;
    }

    /**
     * Returns a subList view starting at the first entry newer than the window, or null rather
     * than an empty list. For example, with now 100000, window 60000 and timestamps 30000, 50000,
     * 90000, the cutoff is 40000 and the result is [50000, 90000].
     */
    public final List<NetworkStateEntry> getRecentNetworkStates() {
        for (int i = 0; i < networkStates.size(); i++) {
            if (networkStates.get(i).timestamp > System.currentTimeMillis() - timeWindowMillis)
                return networkStates.subList(i, networkStates.size());
        }
        return null;
    }

    public boolean isNetworkConnected() {
        return connected;
    }

    /**
     * Any state change marks the network connected, whatever the entry holds.
     */
    public void onNetworkStateChanged(NetworkStateEntry state) {
        DebugLog.log("GameConnectivityManager", "networkStateChanged: ");
        networkStates.add(state);
        connected = true;
        updateConnectivityState();
    }

    /**
     * When connected, a down gameplay socket (checked only if one exists) or a down general socket
     * is reported as UNSTABLE. Otherwise STABLE is sent only if connectivityState is STABLE; any
     * other stored state is reported as WEAK. Not connected is reported as DISCONNECTED. This
     * method never writes connectivityState.
     */
    public void updateConnectivityState() {
        if (isNetworkConnected()) {
            GameManager gm = GameManager.getInstance();
            GameSocket gameSocket = gm.gameSocket;
            // && binds tighter than ||, so this reads: the gameplay socket exists and is down, or
            // the general socket is down.
            if (gameSocket != null && !gameSocket.connection.get().isConnected() ||
                    !gm.generalSocket.connection.get().isConnected()) {
                if (gameSocket != null && !gameSocket.connection.get().isConnected()) {
                    sendState(ConnectivityState.UNSTABLE);
                    DebugLog.log("GameConnectivityManager", "onConnectionUpdate: UNSTABLE -> Gameplay socket not connected");
                } else if (!gm.generalSocket.connection.get().isConnected()) {
                    sendState(ConnectivityState.UNSTABLE);
                    DebugLog.log("GameConnectivityManager", "onConnectionUpdate: UNSTABLE -> General socket not connected");
                }
            } else {
                if (connectivityState == ConnectivityState.STABLE) {
                    DebugLog.log("GameConnectivityManager", "onConnectionUpdate: STABLE");
                    sendState(ConnectivityState.STABLE);
                } else {
                    sendState(ConnectivityState.WEAK);
                    DebugLog.log("GameConnectivityManager", "onConnectionUpdate: WEAK");
                }
            }
        } else {
            sendState(ConnectivityState.DISCONNECTED);
            DebugLog.log("GameConnectivityManager", "onConnectionUpdate: DISCONNECTED");
        }
    }

    public void onNetworkLost() {
        DebugLog.log("GameConnectivityManager", "onNetworkLost: ");
        connected = false;
        // connectivityState stays DISCONNECTED after a reconnect, so later updates report WEAK
        // until updateLatency resets it to STABLE.
        connectivityState = ConnectivityState.DISCONNECTED;
        updateConnectivityState();
        if (analyticsEnabled) {
            AnalyticsManager.getInstance().trackEvent(AnalyticsEvents.NETWORK_STATUS, buildNetworkLog(Integer.MAX_VALUE));
        }
    }

    /**
     * Blocking network I/O, so it must run off the main thread. The timing covers only connect(),
     * not the response. A non-200 status yields an empty string, which is still logged and
     * returned.
     */
    public String pingGoogle() {
        String log;
        ConnectivityManager connectivityManager = (ConnectivityManager) ZupeeApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL("https://www.google.com");
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(URLConnectionInstrumentation.openConnection(url.openConnection()));
                connection.setConnectTimeout(5000); // Set timeout to 5 seconds
                long startTime = System.currentTimeMillis();
                connection.connect();
                long endTime = System.currentTimeMillis();
                long pingTime = endTime - startTime;

                if (connection.getResponseCode() == 200) {
                    log = "Ping to Google took " + pingTime + " ms";
                } else {
                    log = "";
                }
            } catch (Exception ex) {
                log = "Ping to Google Failed because " + ex.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            log = "Ping to Google failed because network not connected";
        }
        FirebaseUtils.log(log);

        return log;
    }

    public final void cancelPendingUpdate() {
        // Removes any queued status message so a delayed report cannot arrive after a newer one.
        GameSocket.handler.removeMessages(2770);
    }

    public void sendState(ConnectivityState state) {
        sendStateDelayed(state, 0);
    }

    /**
     * If building the JSON fails, msg.obj stays null and the message is still sent. A delay of 0
     * delivers on the handler's next pass.
     */
    public void sendStateDelayed(ConnectivityState state, long delay) {
        cancelPendingUpdate();
        JSONObject obj = new JSONObject();
        Message msg = new Message();
        msg.what = 2770;
        try {
            obj.put("status", state.name());
            msg.obj = JSONObjectInstrumentation.toString(obj);
        } catch (JSONException ex) {
            FirebaseUtils.nonFatal(ex);
        }
        GameSocket.handler.sendMessageDelayed(msg, delay);
        DebugLog.log("GameConnectivityManager", "sendMessage: " + state.name() + "with delay = " + delay);
    }

    public void markWeak() {
        if (connected) {
            connectivityState = ConnectivityState.WEAK;
            // The delay comes from the analyticsHelper config, and the socket checks in
            // updateConnectivityState are bypassed. Any report sent before the delay expires
            // cancels this one.
            sendStateDelayed(connectivityState, ((ZupeeApplication) ZupeeApplication.getAppContext()).analyticsHelper.gameConnectivityEventDelay);
        }
    }

    public void recordLatencySample(long ms) {
        // A non-zero sample while connected stores UNSTABLE. Because UNSTABLE is not STABLE,
        // updateConnectivityState then reports WEAK unless a socket is down.
        if (ms != 0 && connected) {
            cancelPendingUpdate();
            connectivityState = ConnectivityState.UNSTABLE;
            updateConnectivityState();
        }
        int i;
        // Counts the leading entries older than the window; this relies on sampleTimes being kept
        // oldest first.
        for (i = 0; i < sampleTimes.size(); i++) {
            long sampleTime = sampleTimes.get(i);
            if (sampleTime > System.currentTimeMillis() - timeWindowMillis)
                break;
        }
        // Removes that many entries from the head, leaving only in-window times.
        while (i > 0) {
            sampleTimes.remove(0);
            i--;
        }
        if (ms != 0) {
            sampleTimes.add(System.currentTimeMillis());
        }

    }

    /**
     * Example with strikeLimit 2 and latencyLimitMs 400: calls with 150 then 450 give WEAK on the
     * second call, while 150 then 300 give STABLE. Only the deciding call's latency counts.
     * latencyStrikes is static, so every instance shares it.
     */
    public void updateLatency(long latency) {
        DebugLog.log("GameConnectivityManager", "updateLatency: ");
        connected = true;
        totalLatency += latency;
        latencyCount++;
        long average = totalLatency / latencyCount;
        latencyStrikes++;
        if (latency >= latencyLimitMs && latencyStrikes >= strikeLimit) {
            latencyStrikes = 0;
            connectivityState = ConnectivityState.WEAK;
            updateConnectivityState();
            if (verboseLogging)
                FirebaseUtils.log("latency --> " + latency);
            if (analyticsEnabled) {
                AnalyticsManager.getInstance().trackEvent(AnalyticsEvents.NETWORK_STATUS, buildNetworkLog(latency));
            }
        } else if (latencyStrikes >= strikeLimit) {
            latencyStrikes = 0;
            connectivityState = ConnectivityState.STABLE;
            updateConnectivityState();
        }
    }
}
