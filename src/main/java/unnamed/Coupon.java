package unnamed;

import java.util.List;

/**
 * A deposit coupon the user picked: its code, what it gives, and which payment methods it works
 * with (none listed: all) or not with.
 */
public class Coupon {
    private String code;
    private String description;
    private List<String> applicablePaymentMethods;
    private List<String> excludedPaymentMethods;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getApplicablePaymentMethods() {
        return applicablePaymentMethods;
    }

    public List<String> getExcludedPaymentMethods() {
        return excludedPaymentMethods;
    }
}
