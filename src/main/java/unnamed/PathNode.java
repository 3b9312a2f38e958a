package unnamed;

import java.util.ArrayList;

/**
 * One cell of a colour's path on the board: its screen position, the ids of the tokens standing
 * on it and whether a token there may be captured (false on safe cells). Cells of the four paths
 * that are the same board square are equal: equality is by position.
 */
public class PathNode {
    private float x;
    private float y;
    private boolean canKill = true;
    private final ArrayList<Integer> players = new ArrayList<>();

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isCanKill() {
        return canKill;
    }

    public void setCanKill(boolean canKill) {
        this.canKill = canKill;
    }

    /** The ids of the tokens on this cell, in arrival order (the list itself, not a copy). */
    public ArrayList<Integer> getPlayers() {
        return players;
    }

    public void addPlayer(int id) {
        players.add(id);
    }

    /** Removes the token with this id (by value; one entry). */
    public void removePlayer(int id) {
        players.remove(Integer.valueOf(id));
    }

    public void removeAllPlayer() {
        players.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PathNode)) return false;
        PathNode other = (PathNode) o;
        return Math.round(x) == Math.round(other.x) && Math.round(y) == Math.round(other.y);
    }

    @Override
    public int hashCode() {
        return 31 * Math.round(x) + Math.round(y);
    }

    @Override
    public String toString() {
        return "PathNode{" + x + "," + y + " players=" + players + " canKill=" + canKill + "}";
    }
}
