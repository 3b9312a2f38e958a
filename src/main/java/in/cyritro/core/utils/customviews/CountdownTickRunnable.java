/*
 * Performs one countdown tick for the view held by a CountdownTask. It either shows and animates
 * the current number or stops and notifies.
 */
package in.cyritro.core.utils.customviews;

public class CountdownTickRunnable implements Runnable {

    public final CountdownTask task;

    public CountdownTickRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Below zero the countdown is over: stop the task and notify the listener
        if (task.owner.remainingCount < 0) {
            task.cancel();
            task.owner.timer = null;
            if (AnimatedCountdownView.getFinishedListener(task.owner) != null) {
                AnimatedCountdownView.getFinishedListener(task.owner).onFinished();
            }
        } else {
            task.owner.countTextView.setText(Integer.toString(task.owner.remainingCount));
            task.owner.animateTextSize();
        }
        // Runs on both branches, so the finishing tick also lowers the count.
        task.owner.remainingCount--;
    }
}
