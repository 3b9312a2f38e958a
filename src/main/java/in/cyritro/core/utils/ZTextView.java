package in.cyritro.core.utils;

import android.content.Context;
import android.graphics.Typeface;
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
}
