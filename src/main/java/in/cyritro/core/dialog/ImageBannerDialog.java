package in.cyritro.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.bros.block.R;
import com.bumptech.glide.Glide;

import in.cyritro.core.utils.GenericCTAHandler;
import unnamed.PopupData;

/**
 * The server's image pop-up (a POP_UP dialog): its banner image, which runs the pop-up's action
 * (CTA) when tapped, and a close button.
 */
public class ImageBannerDialog extends Dialog {
    private final Context context;
    private final PopupData popupData;

    public ImageBannerDialog(Context context, PopupData popupData) {
        super(context);
        this.context = context;
        this.popupData = popupData;
    }

    /** Shows the pop-up, unless its screen is already closing. */
    public void display() {
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_banner);
        ImageView banner = findViewById(R.id.bannerImage);
        Glide.with(context).load(popupData.getImageUrl()).into(banner);
        banner.setOnClickListener(v -> {
            dismiss();
            if (popupData.getGenericCTA() != null) {
                new GenericCTAHandler(context, popupData.getGenericCTA()).handleCta();
            }
        });
        findViewById(R.id.bannerCloseButton).setOnClickListener(v -> dismiss());
        show();
    }
}
