package unnamed;

import org.json.JSONObject;

/** The KYC form's requests (a signed upload URL for a document, the KYC request) and its image error. */
public interface KycRequestCallbacks {
    void getKYCDocumentSignedUrl(JSONObject request);

    void makeKYCRequest(JSONObject request);

    void showErrorOnImage(String message);
}
