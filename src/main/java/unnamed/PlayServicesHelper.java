package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Checks that Google Play services are available on the device. */
public final class PlayServicesHelper {
    /** The result of the check. */
    public interface Callback {
        void onAvailable();

        /** Not available: Google's error code and, when Google offers one, the intent that resolves it. */
        void onError(int errorCode, Intent data);
    }

    private PlayServicesHelper() {
    }

    public static void check(Activity activity, Callback callback) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            callback.onAvailable();
        } else {
            callback.onError(result, availability.getErrorResolutionIntent(activity, result, null));
        }
    }
}
