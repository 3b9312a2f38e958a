package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The signed upload URLs for the KYC images, one per image and in their order. */
public class SignedUrlResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public List<String> signedUrls = new ArrayList<>();
        public List<String> filenames = new ArrayList<>();
    }
}
