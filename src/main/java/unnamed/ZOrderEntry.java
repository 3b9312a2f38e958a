package unnamed;

import java.util.ArrayList;

/** A board cell's screen Y and the tokens on it, sorted by Y to restack the token views. */
public class ZOrderEntry {
    private float y;
    private ArrayList<Integer> arrayList = new ArrayList<>();

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public ArrayList<Integer> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Integer> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public String toString() {
        return "ZOrderEntry{y=" + y + " tokens=" + arrayList + "}";
    }
}
