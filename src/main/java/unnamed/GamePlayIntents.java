package unnamed;

import android.content.Context;
import android.content.Intent;

/** Same as GameManager.getGamePlayIntent. */
public final class GamePlayIntents {
    private GamePlayIntents() {
    }

    public static Intent getGamePlayIntent(Context context, String gameName) {
        return GameManager.getGamePlayIntent(context, gameName);
    }
}
