package unnamed;

/** Tells the private-room screen whether the seating changed. */
public interface SeatCallback {
    void onSeatChanged(boolean seatChanged);
}
