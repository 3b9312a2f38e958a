package unnamed;

/** The reply with the WhatsApp contest's details. */
public class ShareDetailsResponse extends BaseResponse {
    public ContestData data;
}
