/*
 * Splash screen that plays a bundled raw video, drawn above the window with a transparent
 * background.
 */
package in.cyritro.core;

import android.graphics.Color;
import android.net.Uri;

import com.bros.block.R;

public class Activity_splash  extends BaseActivity_splash {
    @Override
    public void initViews() {
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.poker_chips);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.setZOrderOnTop(true);
        videoView.setBackgroundColor(Color.TRANSPARENT);

    }
}
