/*
 * Immutable holder for an address split into state, district and country, with the raw text kept
 * alongside. All four values are set once in the constructor, and any of them may be null.
 */
package unnamed;

/** The address the user gives where a state rule applies. */
public class UserAddress {
    private final String state;
    private final String district;
    private final String country;
    private final String rawAddress;

    public UserAddress(String state, String district, String country, String rawAddress) {
        this.state = state;
        this.district = district;
        this.country = country;
        this.rawAddress = rawAddress;
    }

    public String getState() {
        return state;
    }

    public String getDistrict() {
        return district;
    }

    public String getCountry() {
        return country;
    }

    public String getRawAddress() {
        return rawAddress;
    }
}
