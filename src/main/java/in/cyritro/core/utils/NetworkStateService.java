/*
 * Keeps the game connection going across network changes: a ConnectivityManager callback hears
 * when networks appear or drop, and each appearance queues a reconnect task on one background
 * thread. onCreate fetches the ConnectivityManager, so registerNetworkCallback must run after the
 * service is created, for example by a client that bound and got the instance through LocalBinder.
 * On loss, GameConnectivityManager is told at once on the callback thread. The queued
 * ConnectionTask acts only when gameController.autoReconnect is set, and then either asks for
 * config or reconnects the socket. onDestroy stops the executor and unregisters the callback.
 */
package in.cyritro.core.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ErrorLogger;
import unnamed.NetworkInfoUtils;
import unnamed.SocketConfig;

public class NetworkStateService extends Service {
    public AppState appState = AppState.getInstance();
    /**
     * Created on the first onAvailable; being single-threaded, tasks from quick successive
     * availability events run one after another, never overlapping.
     */
    public ExecutorService executor;
    /**
     * One instance is reused for every submission.
     */
    public Runnable connectionTask;
    public IBinder binder = new LocalBinder();
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorLogger.log("NetworkService: Service Created");
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorLogger.log("NetworkService: Service Destroyed");
        // The executor is still null if no network ever became available; shutdownNow interrupts a
        // running task and drops queued ones.
        if (executor != null && !executor.isTerminated()) {
            executor.shutdownNow();
        }

        if (connectivityManager != null) {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    public class LocalBinder extends Binder {
        public NetworkStateService getService() {
            return NetworkStateService.this;
        }
    }

    public void registerNetworkCallback() {
        try {
            // The callback is built once and kept in the field, so onDestroy can unregister the
            // same object.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        try {
                            if (executor == null) {
                                executor = Executors.newSingleThreadExecutor();
                                connectionTask = new ConnectionTask();
                            }
                            // Submitting after shutdownNow throws RejectedExecutionException,
                            // which is caught and logged below.
                            executor.submit(connectionTask);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        GameConnectivityManager.getInstance().onNetworkLost();
                        ErrorLogger.log("NetworkService: Network is not Connected - Network Switch");
                    }
                };
            }

            // No transport or capability is added to the request, so changes on Wi-Fi, cellular
            // and other transports all reach the callback.
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Instrumented
    public class ConnectionTask implements Runnable {
        @Override
        public void run() {
            ErrorLogger.log("NetworkService: Thread Started");
            // Without autoReconnect the task only logs that it started.
            if (appState.gameController.autoReconnect) {
                // A failure while reading strength or state is logged and the reconnect below
                // still runs.
                try {
                    String connectionStrength = NetworkInfoUtils.getConnectionStrength();
                    GameConnectivityManager.NetworkStateEntry networkStateEntry = NetworkInfoUtils.getNetworkState(getApplicationContext());
                    GameConnectivityManager.getInstance().onNetworkStateChanged(networkStateEntry);
                    ErrorLogger.log("NetworkService: Connection Strength ---> " + connectionStrength);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                ErrorLogger.log("NetworkService: Network is Connected - Network Switch");
                // TextUtils.isEmpty treats null as empty too; either way there is no URL to
                // connect to, so config is requested first, otherwise the socket is reconnected
                // directly.
                if (TextUtils.isEmpty(SocketConfig.getInstance().getSocketUrl())) {
                    ErrorLogger.log("NetworkService: Requesting config on Network Change and Socket Url is Empty");
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException from put is only printed, and the event is still sent with
                    // whatever the object holds.
                    try {
                        jsonObject.put("message", getString(R.string.reconnecting));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    appState.gameController.handleEvent(70, JSONObjectInstrumentation.toString(jsonObject), true);
                    appState.gameController.requestConfig(true);
                } else {
                    ErrorLogger.log("NetworkService: Calling socket connection on Network Change");
                    appState.gameController.connectSocket(getString(R.string.reconnecting));
                }
            }
        }
    }


}
