package unnamed;

import android.net.Uri;

/** One KYC image waiting to be uploaded: its field key, the picked file and, once signed, its upload. */
public class UploadedImage {
    public String key;
    public Uri documentPathUri;
    public byte[] data;
    public String fileName;
    public String singedUrl;
    public boolean isDocumentUploaded;

    public UploadedImage(String key, Uri documentPathUri) {
        this.key = key;
        this.documentPathUri = documentPathUri;
    }
}
