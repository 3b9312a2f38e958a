package unnamed;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A call to action sent by the server (banner, card or dashboard tile): its type (a
 * GenericCTAHandler.CTATypes name), its value (a URL, a screen name or a request name), extra
 * parameters, and the payload of the request it sends.
 */
public class CtaData {
    private String type;
    private String value;
    private Map<String, String> params;
    private JsonObject data;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The request payload; an empty object when the CTA has none. */
    public JSONObject getData() {
        if (data == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
