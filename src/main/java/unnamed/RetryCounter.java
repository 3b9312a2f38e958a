package unnamed;

/** A mutable count shared across callbacks (the latest poll tick, 0 to 3). */
public class RetryCounter {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
