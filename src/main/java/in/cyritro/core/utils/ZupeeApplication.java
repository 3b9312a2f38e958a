package in.cyritro.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import unnamed.AnalyticsConfig;
import unnamed.OnboardingFlow;
import unnamed.RemoteConfig;
import unnamed.ShareConfig;

/**
 * The game app's Application: the app-wide context, whether the app is in the background, and
 * the app-wide data the screens share (the signed-in user's details, the server's app config and
 * the onboarding flow).
 */
public class ZupeeApplication extends Application {
    private static Context appContext;

    /** True while none of the app's screens is started (the app is in the background). */
    public static volatile boolean inBackground = true;
    /** Set when a change (for example a KYC submission) needs the app to start again. */
    public static volatile boolean restartRequested;

    /** The signed-in user's details (the GET_USER_DETAILS reply), null until it arrives. */
    public AnalyticsConfig sessionManager;
    /** The server's app config (feature flags, limits and texts), null until it arrives; getAppConfig() reads it too. */
    public ShareConfig analyticsHelper;
    /** The onboarding steps a new user goes through (the server's onboardingConfig), null when none. */
    public OnboardingFlow dataStore;

    private int startedScreens;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedScreens++;
                inBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedScreens = Math.max(0, startedScreens - 1);
                inBackground = startedScreens == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The application context, null before the app has started. */
    public static Context getAppContext() {
        return appContext;
    }

    /** Whether the device has a connected network. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    /** The user's details under the names the Kotlin screens read (userManager, userSession). */
    public AnalyticsConfig getUserManager() {
        return sessionManager;
    }

    public AnalyticsConfig getUserSession() {
        return sessionManager;
    }

    /** The onboarding flow under the name the walkthrough reads (onBoardingConfig). */
    public OnboardingFlow getOnBoardingConfig() {
        return dataStore;
    }

    /** The app config under the names the Kotlin screens read (appConfig, campaignInfo). */
    public RemoteConfig getAppConfig() {
        return analyticsHelper;
    }

    public RemoteConfig getCampaignInfo() {
        return analyticsHelper;
    }
}
