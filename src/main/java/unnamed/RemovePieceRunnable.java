package unnamed;

import android.widget.Button;

import java.util.ArrayList;

import in.cyritro.core.GamePlaySuperActivity;

/**
 * Sends a captured piece back to its base, once the capture effect has started: the playing
 * screen's moveToken resets the piece and walks its button back to (homeX, homeY).
 */
public class RemovePieceRunnable implements Runnable {
    private final GamePlaySuperActivity activity;
    private final PlayerSeat[] pieces;
    private final int pieceIndex;
    private final ArrayList<PathNode> path;
    private final Integer pieceId;
    private final Button button;
    private final int homeX;
    private final int homeY;
    private final int team;

    public RemovePieceRunnable(GamePlaySuperActivity activity, PlayerSeat[] pieces, int pieceIndex, ArrayList<PathNode> path,
                               Integer pieceId, Button button, int homeX, int homeY, int team) {
        this.activity = activity;
        this.pieces = pieces;
        this.pieceIndex = pieceIndex;
        this.path = path;
        this.pieceId = pieceId;
        this.button = button;
        this.homeX = homeX;
        this.homeY = homeY;
        this.team = team;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || pieces == null || path == null || button == null) return;
        activity.moveToken(pieces, pieceIndex, path, pieceId, button, homeX, homeY, team);
    }
}
