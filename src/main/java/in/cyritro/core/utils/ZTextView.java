package in.cyritro.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.GameManager;

/** A text view in the game's font (GameManager.typeface, once the app has loaded it). */
public class ZTextView extends AppCompatTextView {
    public ZTextView(Context context) {
        super(context);
        applyGameFont();
    }

    public ZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGameFont();
    }

    public ZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyGameFont();
    }

    private void applyGameFont() {
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = GameManager.getInstance().typeface;
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Colours the view as a button of the app's Z layouts: the fill colour inside a border, the
     * pressed colour while it is pressed.
     */
    public void setLayoutColors(int fillColor, int borderColor, int pressedColor) {
        int stroke = Math.round(getResources().getDisplayMetrics().density);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor, borderColor, stroke));
        states.addState(new int[0], shape(fillColor, borderColor, stroke));
        setBackground(states);
    }

    private static GradientDrawable shape(int fillColor, int borderColor, int stroke) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        shape.setStroke(stroke, borderColor);
        return shape;
    }
}
