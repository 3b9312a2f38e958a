package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether background music can be offered: the device has audio output. */
public class MusicSupport {
    public static final MusicSupport instance = new MusicSupport();

    public boolean isMusicAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
    }
}
