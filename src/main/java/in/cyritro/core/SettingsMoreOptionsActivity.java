/*
 * Shows the installed app's version name on the settings "More" page, read from the package
 * manager, with a back button that closes the screen.
 */
package in.cyritro.core;

import android.os.Bundle;
import android.widget.TextView;

import com.bros.block.R;

/** The settings' "More" page: what this build of the app is. */
public class SettingsMoreOptionsActivity extends BaseActivityCompat {
    @Override
    public int getLayoutId() {
        return R.layout.activity_settings_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.moreBackButton).setOnClickListener(v -> finish());
        TextView version = findViewById(R.id.moreAppVersion);
        version.setText("Version " + appVersion());
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "?";
        }
    }
}
