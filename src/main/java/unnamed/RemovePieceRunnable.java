package unnamed;

import android.util.Log;
import android.widget.Button;

import java.util.ArrayList;

import in.cyritro.core.PlayingScreenTurbo;

/**
 * Sends a captured piece of the Turbo board back to its base, once the capture effect has
 * started, as the other boards' moveToken does: the piece is registered on the entry cell, its
 * position reset to 0, and its button walked back along the path to (homeX, homeY).
 */
public class RemovePieceRunnable implements Runnable {
    private final PlayingScreenTurbo activity;
    private final PlayerSeat[] pieces;
    private final int pieceIndex;
    private final ArrayList<PathNode> path;
    private final Integer pieceId;
    private final Button button;
    private final int homeX;
    private final int homeY;
    private final int team;

    public RemovePieceRunnable(PlayingScreenTurbo activity, PlayerSeat[] pieces, int pieceIndex, ArrayList<PathNode> path,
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
        try {
            int previous = pieces[pieceIndex].getCurrentPosition();
            path.get(1).addPlayer(pieceId);
            pieces[pieceIndex].setCurrentPosition(0);
            activity.animatePieceButton(button, path, previous, false, homeX, homeY, team, pieceId);
        } catch (RuntimeException e) {
            Log.w("RemovePieceRunnable", "could not send piece " + pieceId + " home", e);
        }
    }
}
