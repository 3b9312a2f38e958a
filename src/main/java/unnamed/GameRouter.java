package unnamed;

import android.content.Context;
import android.content.Intent;

import com.bros.block.R;

import in.cyritro.core.ActivityCountdownAndLobby;
import in.cyritro.core.ActivityCountdownNinja;
import in.cyritro.core.ActivityCountdownTurbo;
import in.cyritro.core.utils.Constants;

/**
 * Per-game routing from the lobby: the game's countdown screen (the caller adds the tournament's
 * extras) and its logo.
 */
public final class GameRouter {
    private GameRouter() {
    }

    /** The countdown screen of the game named (Ludo's when the name is unknown, the app's default game). */
    public static Intent intentFor(Context context, String gameName) {
        Constants.GAME_NAME game = GameManager.parse(gameName);
        return intentFor(context, game != null ? game : Constants.GAME_NAME.LUDO);
    }

    public static Intent intentFor(Context context, Constants.GAME_NAME game) {
        Class<?> screen;
        if (game == Constants.GAME_NAME.TURBO) {
            screen = ActivityCountdownTurbo.class;
        } else if (game == Constants.GAME_NAME.NINJA) {
            screen = ActivityCountdownNinja.class;
        } else {
            screen = ActivityCountdownAndLobby.class;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("gameName", (game != null ? game : Constants.GAME_NAME.LUDO).name());
        return intent;
    }

    /** The game's logo (drawable resource). */
    public static int logoFor(Constants.GAME_NAME game) {
        if (game == Constants.GAME_NAME.TURBO) {
            return R.drawable.game_logo_turbo;
        } else if (game == Constants.GAME_NAME.NINJA) {
            return R.drawable.game_logo_ninja;
        }
        return R.drawable.game_logo_ludo;
    }
}
