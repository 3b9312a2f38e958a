package unnamed;

import java.util.ArrayList;

/** The KYC form (GET_KYC_FORM reply, Gson model): {"success", "kycFormFields": [document types], "error"}. */
public class KycFormResponse {
    private boolean success;
    private ArrayList<DocumentType> kycFormFields;
    private String error;

    public boolean isSuccess() { return success; }

    public ArrayList<DocumentType> getKycFormFields() { return kycFormFields; }

    public String getError() { return error; }
}
