package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * List animator of the tournament lobby: new rows fade in and removed rows fade out (the default
 * animator's fades, a little slower); changed rows are redrawn in place without a cross-fade.
 */
public class FadeItemAnimator extends DefaultItemAnimator {
    private static final long FADE_MS = 250;

    public FadeItemAnimator() {
        setAddDuration(FADE_MS);
        setRemoveDuration(FADE_MS);
        setSupportsChangeAnimations(false);
    }
}
