package in.cyritro.core;

import android.os.Handler;

import unnamed.GameManager;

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

	// ---- the gameplay socket's login ----

	/**
	 * What a playing screen sends (GameSocket.sendAuthentication / joinGame / sendPayload) once its
	 * gameplay socket reports onAuthenticated: the lobby login's token, null while logged out.
	 */
	public String getAuthToken() {
		return GameManager.getInstance().authToken;
	}

	public String getGameJoinRequest() {
		return getAuthToken();
	}

	public String getAuthPayload() {
		return getAuthToken();
	}

}
