package unnamed;

import java.util.List;

/** Whether a deposit coupon can be used with a payment option and method. */
public final class CouponValidator {
    private CouponValidator() {
    }

    /**
     * True without a coupon. Otherwise the method (or the option's payment method or type) must be
     * among the coupon's applicable methods, when it lists any, and not among its excluded ones.
     */
    public static boolean isApplicable(PaymentOptions.PaymentGroup.PaymentOption option, String method, Coupon coupon) {
        if (coupon == null) {
            return true;
        }
        String paymentMethod = option != null ? option.getPaymentMethod() : null;
        String type = option != null ? option.getType() : null;
        List<String> excluded = coupon.getExcludedPaymentMethods();
        if (excluded != null && (contains(excluded, method) || contains(excluded, paymentMethod) || contains(excluded, type))) {
            return false;
        }
        List<String> applicable = coupon.getApplicablePaymentMethods();
        if (applicable == null || applicable.isEmpty()) {
            return true;
        }
        return contains(applicable, method) || contains(applicable, paymentMethod) || contains(applicable, type);
    }

    private static boolean contains(List<String> list, String value) {
        if (value == null) {
            return false;
        }
        for (String s : list) {
            if (value.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }
}
