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

}
