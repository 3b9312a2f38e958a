package unnamed;

/** The reply to a WhatsApp contest submission, with the text to show. */
public class SubmitResponse extends BaseResponse {
    public String message;
}
