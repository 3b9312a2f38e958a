package unnamed;

/**
 * The gate of the real-money deposit flow that the lobby offers when the balance is short. It
 * is closed: nothing in the app opens it, so the lobby shows the referral prompt instead of the
 * deposit screen.
 */
public final class PaymentGate {
    private PaymentGate() {
    }

    public static boolean isOpen() {
        return false;
    }
}
