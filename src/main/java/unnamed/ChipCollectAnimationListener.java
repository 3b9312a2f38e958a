package unnamed;

import android.app.Activity;
import android.widget.ImageView;

/** The chip-flight listener (ChipAnimationListener) under the name the Ludo screen uses. */
public class ChipCollectAnimationListener extends ChipAnimationListener {
    public ChipCollectAnimationListener(Activity activity, ImageView[] chips, int index, int count) {
        super(activity, chips, index, count);
    }
}
