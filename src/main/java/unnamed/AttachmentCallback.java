package unnamed;

/** Told when a helpdesk attachment has been uploaded: its server id and its file name. */
public interface AttachmentCallback {
    void onAttachmentUploaded(String attachmentId, String fileName);
}
