package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A nudge from the server (Gson model): its code, header image, body pages (image or GIF URLs),
 * button text and call to action, and whether it is soft (a hard nudge closes the screen it blocks).
 */
public class Nudge {
    public String code;
    public String imageHeaderUrl;
    public List<String> nudgeBodyList;
    public String buttonText;
    public CtaData cta;
    @SerializedName("isSoftNudge")
    public boolean softNudge;

    public boolean isSoftNudge() {
        return softNudge;
    }
}
