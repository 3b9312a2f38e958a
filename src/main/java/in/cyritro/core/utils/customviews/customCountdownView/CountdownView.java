package in.cyritro.core.utils.customviews.customCountdownView;

import android.content.Context;
import android.util.AttributeSet;

import cn.iwgang.countdownview.DynamicConfig;

/**
 * The countdown clock of the round-winner and countdown screens: the countdownview library's
 * CountdownView, plus starting it from a number of seconds, its text colour, and a finished
 * callback under the names those screens use.
 */
public class CountdownView extends cn.iwgang.countdownview.CountdownView {
    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Counts down from the given number of seconds. */
    public void setCountNStart(Context context, int seconds) {
        start(seconds * 1000L);
    }

    public void setTimerColor(int color) {
        dynamicShow(new DynamicConfig.Builder().setTimeTextColor(color).setSuffixTextColor(color).build());
    }

    /** Runs the callback when the countdown reaches zero; null removes it. */
    public void setOnCountdownFinished(Runnable onFinished) {
        setOnCountdownEndListener(onFinished == null ? null : view -> onFinished.run());
    }

    public void onFinished(Runnable onFinished) {
        setOnCountdownFinished(onFinished);
    }

    public void stopCountdown() {
        stop();
    }

    public void release() {
        setOnCountdownEndListener(null);
        stop();
    }
}
