/*
 * A FrameLayout that inflates a layout holding one TextView and counts down from a given number,
 * one number per tick. setCountNStart cancels any running Timer, stores the count and creates a
 * fresh Timer. It then calls startCountdown, which fixes the period at 1000 ms and schedules a
 * CountdownTask for this view. On each tick CountdownTickRunnable shows remainingCount and calls
 * animateTextSize, or calls the finished listener once the count drops below zero. That listener
 * is read through the static getter.
 */
package in.cyritro.core.utils.customviews;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bros.block.R;

import java.util.Timer;

public class AnimatedCountdownView extends FrameLayout {
    public TextView countTextView;
    public Timer timer;
    public Activity activity;
    public int tickPeriod;
    public CountdownFinishedListener finishedListener;
    /**
     * Number shown on the next tick. Each tick lowers it by one, and a value below zero ends the
     * countdown.
     */
    public int remainingCount = 0;
    /**
     * Start and end sizes for the per-tick animation, passed to TextView.setTextSize(float), which
     * reads them as sp.
     */
    public int startTextSize = 35;
    public int endTextSize = 90;

    public AnimatedCountdownView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_animated_countdown, this, true);
        countTextView = this.findViewById(R.id.countTextView);
    }

    public AnimatedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_animated_countdown, this, true);
        countTextView = this.findViewById(R.id.countTextView);
    }

    public static CountdownFinishedListener getFinishedListener(AnimatedCountdownView view) {
        return view.finishedListener;
    }

    /**
     * Builds a new animator on every call, running over one tickPeriod, so with the defaults the
     * text grows from 35 to 90 over 1000 ms.
     */
    public void animateTextSize() {
        final ValueAnimator animator = ValueAnimator.ofFloat(startTextSize, endTextSize);
        animator.setDuration(tickPeriod);
// add a listener to change values
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newVal = (float) animation.getAnimatedValue();
                countTextView.setTextSize(newVal);
            }
        });
// run the animator
        animator.start();
    }

    public void startTicking() {
        // Zero delay, so the first number appears at once. timer must already be non-null, which
        // setCountNStart ensures by creating it first.
        timer.schedule(new CountdownTask(this), 0, tickPeriod);
    }

    public void startCountdown() {
        tickPeriod = 1000;
        startTicking();
    }

    public interface CountdownFinishedListener {
        void onFinished();
    }

    public AnimatedCountdownView setFinishedListener(CountdownFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
        return this;
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * With countN 3, ticks at 0, 1, 2 and 3 s show 3, 2, 1 and 0. The tick at 4 s sees -1 and
     * calls the finished listener.
     */
    public void setCountNStart(Activity activity,int countN) {
        // Stops an earlier countdown first, so two timers never lower the same count.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.activity = activity;
        remainingCount = countN;
        timer = new Timer();
        startCountdown();
    }

    public void setTimerColor(int color) {
        countTextView.setTextColor(color);
    }
}
