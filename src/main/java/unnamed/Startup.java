package unnamed;

import in.cyritro.core.utils.ZupeeApplication;

/**
 * The setup hook the lobby screens run while binding their views: binds the sound player to the
 * application, so that the screens' sounds (the chips sound among them) are ready. ThemeHelper
 * is the same hook.
 */
public class Startup {
    protected Startup() {
    }

    public static void init() {
        new SoundPlayer(ZupeeApplication.getAppContext());
    }
}
