package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Ends the flight of one chip of the win-collection animation: when its translation ends the chip
 * is hidden; when the last chip (index count - 1) lands, the chips sound plays.
 */
public class ChipAnimationListener implements Animation.AnimationListener {
    private final Activity activity;
    private final ImageView[] chips;
    private final int index;
    private final int count;

    public ChipAnimationListener(Activity activity, ImageView[] chips, int index, int count) {
        this.activity = activity;
        this.chips = chips;
        this.index = index;
        this.count = count;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.isFinishing() || chips == null || index >= chips.length) {
            return;
        }
        ImageView chip = chips[index];
        chip.clearAnimation();
        chip.setVisibility(View.GONE);
        if (index == count - 1) {
            SoundPlayer.playChipsSound();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
