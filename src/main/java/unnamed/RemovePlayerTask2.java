package unnamed;

import android.widget.Button;

import java.util.ArrayList;

import in.cyritro.core.PlayingScreen;

/**
 * Sends a captured token of the classic board back to its base, once the capture effect has
 * started: PlayingScreen.moveToken resets the token and walks its button back to (homeX, homeY).
 */
public class RemovePlayerTask2 implements Runnable {
    private final PlayingScreen activity;
    private final PlayerSeat[] tokens;
    private final int tokenIndex;
    private final ArrayList<PathNode> path;
    private final Integer tokenId;
    private final Button button;
    private final int homeX;
    private final int homeY;
    private final int team;

    public RemovePlayerTask2(PlayingScreen activity, PlayerSeat[] tokens, int tokenIndex, ArrayList<PathNode> path,
                             Integer tokenId, Button button, int homeX, int homeY, int team) {
        this.activity = activity;
        this.tokens = tokens;
        this.tokenIndex = tokenIndex;
        this.path = path;
        this.tokenId = tokenId;
        this.button = button;
        this.homeX = homeX;
        this.homeY = homeY;
        this.team = team;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || tokens == null || path == null || button == null) return;
        activity.moveToken(tokens, tokenIndex, path, tokenId, button, homeX, homeY, team);
    }
}
