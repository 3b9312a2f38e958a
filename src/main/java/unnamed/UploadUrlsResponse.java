package unnamed;

/** The signed upload URLs for the WhatsApp contest's banner and text images. */
public class UploadUrlsResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public Upload banner;
        public Upload text;
    }

    /** Where one file goes: its name on the server and the URL to upload it to. */
    public static class Upload {
        public String filename;
        public String signedUrl;
    }
}
