package in.cyritro.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The wallet balance: a text view whose right-hand drawable (the add-money sign) is a button of
 * its own. A tap on that drawable goes to the right-drawable listener; a tap elsewhere is an
 * ordinary click.
 */
public class WalletTextView extends AppCompatTextView {
    private Function1<? super View, Unit> rightDrawableClickListener;

    public WalletTextView(Context context) {
        super(context);
    }

    public WalletTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRightDrawableClickListener(Function1<? super View, Unit> listener) {
        rightDrawableClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rightDrawableClickListener != null && isOnRightDrawable(event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                rightDrawableClickListener.invoke(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnRightDrawable(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            return false;
        }
        int left = getWidth() - getPaddingRight() - right.getBounds().width();
        return event.getX() >= left;
    }
}
