package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows a player's time bank as mm:ss and counts it down once a second while it runs. The
 * seconds left are read with getTimeBankTimer.
 */
public class TurnTimerView extends AppCompatTextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int seconds;
    private boolean running;

    public TurnTimerView(Context context) {
        this(context, null);
    }

    public TurnTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        show();
    }

    /** The time bank's seconds left. */
    public int getTimeBankTimer() {
        return seconds;
    }

    /** Sets the seconds left and starts (running) or holds the countdown. */
    public void setTimeBankTimer(int seconds, boolean running) {
        this.seconds = Math.max(0, seconds);
        this.running = running;
        handler.removeCallbacks(tick);
        show();
        if (running && this.seconds > 0) handler.postDelayed(tick, 1000);
    }

    private void tick() {
        if (!running) return;
        seconds = Math.max(0, seconds - 1);
        show();
        if (seconds > 0) handler.postDelayed(tick, 1000);
    }

    private void show() {
        setText(String.format(Locale.US, "%02d:%02d", (seconds % 3600) / 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
