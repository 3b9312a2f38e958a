package in.cyritro.core.utils.customviews;

import java.util.TimerTask;

/**
 * One tick of an AnimatedCountdownView's timer: the timer runs it off the main thread, so it
 * hands the tick (CountdownTickRunnable) to the UI thread of the view's screen.
 */
public class CountdownTask extends TimerTask {
    public final AnimatedCountdownView owner;

    public CountdownTask(AnimatedCountdownView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CountdownTickRunnable tick = new CountdownTickRunnable(this);
        if (owner.activity != null) {
            owner.activity.runOnUiThread(tick);
        } else {
            owner.post(tick);
        }
    }
}
