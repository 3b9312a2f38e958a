/*
 * A RelativeLayout whose background is three stacked rounded rectangles: shadow, border and
 * content, drawn from the colour and size fields. Constructors first load defaults from resources,
 * and when attributes are given, readAttributes overrides them and builds the drawables. Every
 * colour setter rebuilds through updateDrawables. When useStateBackground is true, the background
 * switches to the pressed layers while pressed. With only a Context, no background is set until a
 * setter calls updateDrawables.
 */
package in.cyritro.core.utils.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bros.block.R;

import unnamed.ResourceCompat;

public class BorderedLayout extends RelativeLayout implements View.OnTouchListener {
    public int buttonColor;
    public int borderColor;
    public int shadowColor;
    /**
     * Both in pixels. shadowHeight is the strip of shadow under the normal face, and cornerRadius
     * applies to every corner of all three layers.
     */
    public int shadowHeight, cornerRadius;
    /**
     * Pixels by which the content layer sits inside the border layer on each side. It is the
     * visible border width when the two colours differ.
     */
    public int sideInset;
    /**
     * Chooses between a pressed/normal StateListDrawable and the normal layers alone.
     */
    public boolean useStateBackground = true;

    /**
     * Rebuilt together by updateDrawables and read by createStateDrawable.
     */
    public Drawable pressedDrawable, normalDrawable;

    public BorderedLayout(Context context) {
        super(context);
        initDefaults();
        setOnTouchListener(this);
    }

    public BorderedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        readAttributes(context, attrs);
        setOnTouchListener(this);
    }

    public BorderedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        readAttributes(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * The shadow is transparent and the border is shifted down by half the shadow height, so the
     * face looks pushed in. With shadowHeight 8 and sideInset 10, the border is inset 4 at top and
     * bottom, and the content 14 at top and bottom.
     */
    public final LayerDrawable buildPressedLayers(){
        // Eight radii, one x/y pair per corner, all equal.
        final float[] roundedCornersContent  = new float[]{cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        RoundRectShape contentRectangle = new RoundRectShape(roundedCornersContent, null, null);
        ShapeDrawable contentLayer = new ShapeDrawable(contentRectangle);
        contentLayer.getPaint().setColor(buttonColor);
        RoundRectShape borderRectangle = new RoundRectShape(roundedCornersContent, null, null);
        ShapeDrawable borderLayer = new ShapeDrawable(borderRectangle);
        borderLayer.getPaint().setColor(borderColor);
        RoundRectShape shadowRectangle = new RoundRectShape(roundedCornersContent, null, null);
        ShapeDrawable shadowLayer = new ShapeDrawable(shadowRectangle);
        shadowLayer.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowLayer, borderLayer, contentLayer});
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        // shadowHeight - shadowHeight / 2 takes the other half, so odd heights still add up. 7
        // gives a top of 3 and a bottom of 4.
        layerDrawable.setLayerInset(1, 0, shadowHeight / 2, 0, shadowHeight - shadowHeight / 2);
        layerDrawable.setLayerInset(2, sideInset, shadowHeight / 2 + sideInset, sideInset,
                shadowHeight - shadowHeight / 2 + sideInset);
        return layerDrawable;
    }

    /**
     * The border sits at the top and leaves shadowHeight pixels of shadow showing below it.
     */
    public final LayerDrawable buildNormalLayers(){
        final float[] roundedCornersContent  = new float[]{cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        RoundRectShape contentRectangle = new RoundRectShape(roundedCornersContent, null, null);
        ShapeDrawable contentLayer = new ShapeDrawable(contentRectangle);
        contentLayer.getPaint().setColor(buttonColor);
        RoundRectShape borderRectangle = new RoundRectShape(roundedCornersContent, null, null);
        ShapeDrawable borderLayer = new ShapeDrawable(borderRectangle);
        borderLayer.getPaint().setColor(borderColor);
        RoundRectShape shadowRectangle = new RoundRectShape(roundedCornersContent, null, null);
        ShapeDrawable shadowLayer = new ShapeDrawable(shadowRectangle);
        shadowLayer.getPaint().setColor(shadowColor);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowLayer, borderLayer, contentLayer});
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 0, shadowHeight);
        // With shadowHeight 8 and sideInset 10, the content is inset 10 on the left, top and
        // right, and 18 at the bottom.
        layerDrawable.setLayerInset(2, sideInset, sideInset, sideInset, shadowHeight + sideInset);
        return layerDrawable;
    }

    /**
     * Returns before setting anything if resources are null, which leaves colours and sizes at 0.
     * By default the border and content share one colour, so no frame shows until borderColor
     * changes.
     */
    public final void initDefaults() {
        useStateBackground = true;
        Resources resources = getResources();
        if (resources == null) {
            return;
        }
        buttonColor = resources.getColor(R.color.custombutton_default_color);
        borderColor = resources.getColor(R.color.custombutton_default_color);
        shadowColor = resources.getColor(R.color.custombutton_default_shadow_color);
        sideInset = 10;

        shadowHeight = resources.getDimensionPixelSize(R.dimen.custombutton_default_shadow_height);
        cornerRadius = resources.getDimensionPixelSize(R.dimen.custombutton_default_conner_radius);
    }

    public StateListDrawable createStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last or pressed would never show.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        drawable.addState(new int[] {}, normalDrawable);
        return drawable;
    }

    /**
     * Loops only over the attributes actually present. Each raw styleable index is matched to the
     * field it sets, and any other index is ignored.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, in.cyritro.core.R.styleable.ZLayout);
        // A null array returns before updateDrawables, so no background is set.
        if (attributes == null) {
            return;
        }
        int index;
        for (int i = 0; i < attributes.getIndexCount(); i++) {
            index = attributes.getIndex(i);
            if (index == 6) {
                buttonColor = attributes.getColor(index, ResourceCompat.getColor(context, R.color.custombutton_default_color));
            }
            else if (index == 0) {
                borderColor = attributes.getColor(index, ResourceCompat.getColor(context, R.color.custombutton_default_color));
            }
            else if (index == 1) {
                sideInset = attributes.getDimensionPixelSize(index, 10);
            }
            else if (index == 9) {
                shadowColor = attributes.getColor(index, ResourceCompat.getColor(context, R.color.custombutton_default_shadow_color));
            }
            else if (index == 10) {
                shadowHeight = attributes.getDimensionPixelSize(index, (int)getResources().getDimension(R.dimen.custombutton_default_shadow_height));
            }
            else if (index == 2) {
                cornerRadius = attributes.getDimensionPixelSize(index, (int)getResources().getDimension(R.dimen.custombutton_default_conner_radius));
            } else if (index == 4) {
                useStateBackground = attributes.getBoolean(index, false);
            }
        }
        // Recycled before building, and updateDrawables then applies the first background.
        attributes.recycle();
        updateDrawables();
    }

    public void updateDrawables() {
        pressedDrawable = buildPressedLayers();
        normalDrawable = buildNormalLayers();
        applyBackground(normalDrawable);
    }

    /**
     * The argument only gates on null. The drawn background is built from the current fields:
     * either the state drawable or a fresh set of normal layers.
     */
    public final void applyBackground(Drawable background) {
        if (background == null) {
            return;
        }
        if (useStateBackground) {
            setBackgroundDrawable(createStateDrawable());
        }
        else {
            setBackgroundDrawable(buildNormalLayers());
        }
    }

    public int getmBorderColor() {
        return borderColor;
    }

    public int getmButtonColor() {
        return buttonColor;
    }

    public int getmShadowColor() {
        return shadowColor;
    }

    /**
     * Returns false for every event, so touches are never consumed here and the pressed state and
     * clicks proceed as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Rect r = new Rect();
            v.getLocalVisibleRect(r);
            if (!r.contains((int)event.getX(), (int)event.getY() + shadowHeight * 3)) {
                r.contains((int)event.getX(), (int)event.getY() - shadowHeight * 3);
            }
        }
        return false;
    }

    /**
     * Sets all three colours before a single rebuild. Calling the three setters one by one would
     * rebuild three times.
     */
    public void setLayoutColors(int buttonColor, int borderColor, int shadowColor) {
        this.buttonColor = buttonColor;
        this.borderColor = borderColor;
        this.shadowColor = shadowColor;
        updateDrawables();
    }

    public void setmBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateDrawables();
    }

    public void setmButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        updateDrawables();
    }

    public void setmShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        updateDrawables();
    }
}
