package in.cyritro.core.utils.customviews.customCountdownView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.iwgang.countdownview.DynamicConfig;

/**
 * The countdown clock of the round-winner screen: the countdownview library's CountdownView,
 * held inside, under the library's names, with listeners that are handed this view. Plus
 * starting it from a number of seconds, its text colour, and a finished callback.
 */
public class CountdownView extends FrameLayout {
    /** Called every interval with the time left, in milliseconds. */
    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView view, long remainTime);
    }

    /** Called when the countdown reaches zero. */
    public interface OnCountdownEndListener {
        void onEnd(CountdownView view);
    }

    private final cn.iwgang.countdownview.CountdownView clock;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clock = new cn.iwgang.countdownview.CountdownView(context, attrs);
        clock.setId(NO_ID);
        addView(clock, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void start(long millis) {
        clock.start(millis);
    }

    public void stop() {
        clock.stop();
    }

    /** Which units show: days, hours, minutes, seconds, milliseconds. */
    public void customTimeShow(boolean day, boolean hour, boolean minute, boolean second, boolean millisecond) {
        clock.customTimeShow(day, hour, minute, second, millisecond);
    }

    public void dynamicShow(DynamicConfig config) {
        clock.dynamicShow(config);
    }

    public long getRemainTime() {
        return clock.getRemainTime();
    }

    /** Every interval milliseconds the listener gets the time left; null removes it. */
    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        clock.setOnCountdownIntervalListener(interval,
                listener == null ? null : (view, remainTime) -> listener.onInterval(this, remainTime));
    }

    /** The listener is told when the countdown reaches zero; null removes it. */
    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        clock.setOnCountdownEndListener(listener == null ? null : view -> listener.onEnd(this));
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
