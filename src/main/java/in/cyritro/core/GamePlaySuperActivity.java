package in.cyritro.core;

import android.os.Handler;

public abstract class GamePlaySuperActivity extends BaseActivityCompat {

	/**
	 * Static, so it outlives instances; destroying any subclass drops its pending messages and
	 * clears it.
	 */
	public static Handler gameHandler;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gameHandler != null) {
			gameHandler.removeCallbacksAndMessages(null);
			gameHandler = null;
		}
	}

	// ---- added for the playing screens ----

	/**
	 * The lobby login's token: once the gameplay socket reports it can authenticate, the screen
	 * hands it to GameSocket.sendAuthentication / sendPayload.
	 */
	public String getAuthToken() {
		return gameManager.authToken;
	}

	public String getAuthPayload() {
		return getAuthToken();
	}

}
