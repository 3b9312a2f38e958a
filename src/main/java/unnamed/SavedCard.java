/*
 * Holds one saved card as Gson reads it from JSON. Each private field is filled from the
 * snake_case key in its @SerializedName and read through a plain getter. The class has no setters,
 * so the values come from deserialization.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** A card the payment service keeps for the user (as listed in the deposit data's "cards"). */
public class SavedCard {
    @SerializedName("card_token")
    private String cardToken;
    @SerializedName("card_reference")
    private String cardReference;
    @SerializedName("card_number")
    private String cardNumber;
    @SerializedName("card_brand")
    private String cardBrand;
    @SerializedName("card_type")
    private String cardType;
    /**
     * The expiry month and year stay strings exactly as the JSON gives them; nothing here parses
     * them into numbers.
     */
    @SerializedName("card_exp_month")
    private String cardExpMonth;
    @SerializedName("card_exp_year")
    private String cardExpYear;
    @SerializedName("name_on_card")
    private String nameOnCard;

    public String getCardToken() {
        return cardToken;
    }

    public String getCardReference() {
        return cardReference;
    }

    /** The masked card number. */
    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardExpMonth() {
        return cardExpMonth;
    }

    public String getCardExpYear() {
        return cardExpYear;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }
}
