package in.cyritro.core;

import android.os.Handler;
import android.widget.Button;

import java.util.ArrayList;

import unnamed.GameManager;
import unnamed.PlayerSeat;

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

	/**
	 * Sends a captured piece back to its base (RemovePieceRunnable runs it once the capture effect
	 * has started): its position goes to 0 and its button walks back along the path to (homeX, homeY).
	 */
	public abstract void moveToken(PlayerSeat[] pieces, int pieceIndex, ArrayList path, Integer pieceId, Button button, int homeX, int homeY, int team);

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
