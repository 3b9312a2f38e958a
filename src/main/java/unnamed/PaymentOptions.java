package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The payment instruments the server offers for a deposit (its "juspay" block): groups such as
 * cards, wallet, upi, netbanking, and the app's own "quick" group of last used options, each
 * holding options.
 */
public class PaymentOptions {
    private ArrayList<PaymentGroup> paymentInstruments = new ArrayList<>();

    public ArrayList<PaymentGroup> getPaymentInstruments() {
        return paymentInstruments;
    }

    public void setPaymentInstruments(ArrayList<PaymentGroup> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    /** One group of instruments, e.g. "upi" titled "UPI". */
    public class PaymentGroup {
        private String type;
        private String title;
        private ArrayList<PaymentOption> options = new ArrayList<>();

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<PaymentOption> getOptions() {
            return options;
        }

        public void setOptions(ArrayList<PaymentOption> options) {
            this.options = options;
        }

        /** One instrument: its name, payment method and the parameters the payment service needs. */
        public static class PaymentOption {
            private String type;
            private String name;
            private String paymentMethod;
            @JsonAdapter(JsonObjectAdapter.class)
            private JSONObject params;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getName() {
                return name;
            }

            public String getPaymentMethod() {
                return paymentMethod;
            }

            public JSONObject getParams() {
                return params;
            }
        }
    }

    /** Reads and writes an org.json object as plain JSON (not as its internal fields). */
    static final class JsonObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) return null;
            try {
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
