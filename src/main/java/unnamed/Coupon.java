package unnamed;

import java.util.List;

/**
 * A deposit coupon the user picked: its code and which payment methods it works with (none listed:
 * all) or not with.
 */
public class Coupon {
    private String code;
    private List<String> applicablePaymentMethods;
    private List<String> excludedPaymentMethods;

    public String getCode() {
        return code;
    }

    public List<String> getApplicablePaymentMethods() {
        return applicablePaymentMethods;
    }

    public List<String> getExcludedPaymentMethods() {
        return excludedPaymentMethods;
    }
}
