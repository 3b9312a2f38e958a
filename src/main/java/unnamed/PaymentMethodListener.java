package unnamed;

/** Told when the user picks a payment instrument in the deposit options list. */
public interface PaymentMethodListener {
    void onPaymentMethodSelected(PaymentOptions.PaymentGroup.PaymentOption option, String method);
}
