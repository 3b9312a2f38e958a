/*
 * Reads the active network in two ways: getConnectionStrength builds a one-line text from
 * NetworkCapabilities, and getNetworkState fills a GameConnectivityManager.NetworkStateEntry from
 * the older NetworkInfo API. Each returns a no-network value instead of failing when the service
 * or network is absent.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.ZupeeApplication;

/** The device's network now: its kind and link speed (for the logs), and a network-state entry. */
public final class NetworkInfoUtils {
    private NetworkInfoUtils() {
    }

    /** E.g. "WIFI down=54000kbps up=12000kbps", or "NONE". */
    public static String getConnectionStrength() {
        // The application context is used, so callers need no Context of their own.
        Context context = ZupeeApplication.getAppContext();
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        Network network = cm != null ? cm.getActiveNetwork() : null;
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        // Any missing link in the chain (context, service, active network or its capabilities)
        // ends here as "NONE".
        if (caps == null) return "NONE";
        // Transports are tested in this order, so a network reporting both Wi-Fi and cellular is
        // shown as WIFI.
        String kind = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "CELLULAR"
                : caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ETHERNET" : "OTHER";
        // The bandwidths are the system's link estimates in kbps, not a measured speed.
        return kind + " down=" + caps.getLinkDownstreamBandwidthKbps() + "kbps up="
                + caps.getLinkUpstreamBandwidthKbps() + "kbps";
    }

    /** The active network's type (ConnectivityManager.TYPE_*, -1 = none) and subtype name, stamped now. */
    @SuppressWarnings("deprecation")
    public static GameConnectivityManager.NetworkStateEntry getNetworkState(Context context) {
        GameConnectivityManager.NetworkStateEntry entry = new GameConnectivityManager.NetworkStateEntry();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but is not yet connected counts as none.
        if (info != null && info.isConnected()) {
            // A null subtype name is stored as an empty string.
            entry.update(info.getType(), info.getSubtypeName() != null ? info.getSubtypeName() : "");
        } else {
            entry.update(-1, "");
        }
        return entry;
    }
}
