/*
 * ConstraintLayout that paints its own rounded background from colors, border width and corner
 * radius taken from ZLayout XML attributes or from setters. Each setter stores its value and calls
 * updateBackground, which rebuilds every drawable from the current fields: a border shape with an
 * inset fill on top, or a gradient. When stateListEnabled is set, the result is wrapped in a
 * StateListDrawable with pressed and selected variants. The view registers itself as its own touch
 * listener but never consumes events.
 */
package in.cyritro.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bros.block.R;

import java.util.ArrayList;

import unnamed.ResourceCompat;
import kotlin.text.StringsKt;

public final class ZConstraintLayout extends ConstraintLayout implements View.OnTouchListener {

    /**
     * getAllStates returns a new array in declaration order on each call.
     */
    public enum DrawableStates {
        PRESSED,
        SELECTED,
        ACTIVATED,
        DEFAULT,
        GRADIENT;

        public static final DrawableStates[] getAllStates() {
            return new DrawableStates[]{PRESSED, SELECTED, ACTIVATED, DEFAULT, GRADIENT};
        }
    }

    /**
     * Set to LEFT_RIGHT by every constructor and replaced only through setGradient.
     */
    public GradientDrawable.Orientation gradientOrientation;
    public int drawableColor;
    public int borderColor;
    public int pressedColor;
    /**
     * Pixels, used for all four corners.
     */
    public int cornerRadius;
    /**
     * Pixels; the fill layer is inset by this much on every side, leaving a ring of borderColor.
     */
    public int borderWidth;
    public boolean gradientEnabled;
    public boolean stateListEnabled;
    /**
     * Null until the first gradient build, which fills it from gradientStartColor and
     * gradientEndColor; after that it is reused, so later changes to those two fields no longer
     * reach the gradient unless setGradient replaces the array.
     */
    public int[] gradientColors;
    public Drawable defaultDrawable;
    public Drawable pressedDrawable;
    public Drawable selectedDrawable;
    /**
     * Both stay 0, fully transparent, unless ZLayout attributes set them.
     */
    public int gradientStartColor;
    public int gradientEndColor;

    /**
     * This constructor reads no attributes and sets no background; one appears when a setter first
     * calls updateBackground.
     */
    public ZConstraintLayout(Context context) {
        super(context);
        gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        initDefaults();
        setOnTouchListener(this);
    }

    public ZConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        // Defaults go in first so any attribute present in XML overwrites them.
        initDefaults();
        readAttributes(context, attrs);
        setOnTouchListener(this);
    }

    public ZConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
        initDefaults();
        readAttributes(context, attrs);
        setOnTouchListener(this);
    }

    public final void initDefaults() {
        stateListEnabled = true;
        Resources resources = getResources();

        if (resources == null) return;

        Context context = getContext();
        if (context != null) {
            drawableColor = ResourceCompat.getColor(context, R.color.custombutton_default_color);
            borderColor = ResourceCompat.getColor(context, R.color.custombutton_default_color);
            ResourceCompat.getColor(context, R.color.transparent);
        }

        // getDimensionPixelSize rounds the dimension to whole pixels.
        cornerRadius = resources.getDimensionPixelSize(R.dimen.custombutton_default_conner_radius);
        borderWidth = 0;
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, in.cyritro.core.R.styleable.ZLayout);
        if (attributeArray == null) return;

        // getIndexCount covers only attributes actually present, so absent ones keep the defaults
        // from initDefaults.
        int attr = 0, size = attributeArray.getIndexCount();
        while (attr < size) {
            int key = attributeArray.getIndex(attr);
            // keys are attribute indices within the ZLayout styleable
            switch (key) {
                case 0:
                    borderColor = attributeArray.getColor(key, ResourceCompat.getColor(context, R.color.transparent));
                    break;

                case 1:
                    borderWidth = attributeArray.getDimensionPixelSize(key, 0);
                    break;

                case 2:
                    cornerRadius = attributeArray.getDimensionPixelSize(key, (int) getResources().getDimension(R.dimen.custombutton_default_conner_radius));
                    break;

                case 3:
                    gradientEnabled = attributeArray.getBoolean(key, false);
                    break;

                case 4:
                    stateListEnabled = attributeArray.getBoolean(key, false);
                    break;

                case 5:
                    gradientEndColor = attributeArray.getColor(key, ResourceCompat.getColor(context, R.color.blue_hint));
                    break;

                case 6:
                    drawableColor = attributeArray.getColor(key, ResourceCompat.getColor(context, R.color.custombutton_default_color));
                    break;

                case 7:
                    pressedColor = attributeArray.getColor(key, ResourceCompat.getColor(context, R.color.transparent));
                    break;

                case 9:
                    // value is read but not used
                    attributeArray.getColor(key, ResourceCompat.getColor(context, R.color.transparent));
                    break;

                case 10:
                    // value is read but not used
                    attributeArray.getDimensionPixelSize(key, 0);
                    break;

                case 11:
                    gradientStartColor = attributeArray.getColor(key, ResourceCompat.getColor(context, R.color.blue_hint));
                    break;
            }
            attr++;
        }

        // Recycled before drawing the background; the array must not be read after this.
        attributeArray.recycle();

        // Built once after the loop, so all attribute values are combined in a single background.
        updateBackground();
    }

    public final void updateBackground() {
        Drawable drawable;

        // In gradient mode the default fill comes from gradientColors, and drawableColor is not
        // used for it.
        if (gradientEnabled) drawable = createLayerDrawable(DrawableStates.GRADIENT);
        else drawable = createLayerDrawable(DrawableStates.DEFAULT);

        defaultDrawable = drawable;

        applyBackground(defaultDrawable);
    }

    public final void applyBackground(Drawable drawable) {
        if (drawable == null) return;

        // The argument only guards against null here; in state-list mode createStateListDrawable
        // reads defaultDrawable, and the pressed and selected variants are solid shapes even in
        // gradient mode.
        if (stateListEnabled) {
            pressedDrawable = createLayerDrawable(DrawableStates.PRESSED);
            selectedDrawable = createLayerDrawable(DrawableStates.SELECTED);
            setBackground(createStateListDrawable());
        } else setBackground(drawable);
    }

    public final LayerDrawable createLayerDrawable(DrawableStates drawableState) {
        // Eight values, an x and y radius for each of the four corners.
        float[] cornerRadiusValues = new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        RoundRectShape rect = new RoundRectShape(cornerRadiusValues, null, null);
        ShapeDrawable backgroundShape = new ShapeDrawable(rect);
        backgroundShape.getPaint().setColor(drawableColor);

        // This full-size shape in borderColor sits under the fill; with borderWidth 4 the fill is
        // inset 4 px, so a 4 px ring of borderColor shows around it.
        RoundRectShape rect2 = new RoundRectShape(cornerRadiusValues, null, null);
        ShapeDrawable shadowShape = new ShapeDrawable(rect2);
        shadowShape.getPaint().setColor(borderColor);

        LayerDrawable backgroundLayer;

        switch (drawableState) {
            case PRESSED:
                RoundRectShape rect3 = new RoundRectShape(cornerRadiusValues, null, null);
                ShapeDrawable pressedShape = new ShapeDrawable(rect3);
                pressedShape.getPaint().setColor(pressedColor);
                // The pressed overlay covers the whole bounds on top of border and fill, so a
                // translucent pressedColor tints both; with pressedColor left at 0 the pressed
                // look matches the default.
                backgroundLayer = new LayerDrawable(new Drawable[]{shadowShape, backgroundShape, pressedShape});
                backgroundLayer.setLayerInset(0, 0, 0, 0, 0);
                backgroundLayer.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);
                backgroundLayer.setLayerInset(2, 0, 0, 0, 0);
                return backgroundLayer;

            case SELECTED:
                // Selected swaps the border color for white, leaving the fill unchanged.
                shadowShape.getPaint().setColor(ResourceCompat.getColor(getContext(), R.color.white));
                backgroundLayer = new LayerDrawable(new Drawable[]{shadowShape, backgroundShape});
                backgroundLayer.setLayerInset(0, 0, 0, 0, 0);
                backgroundLayer.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);

                return backgroundLayer;

            case ACTIVATED:
                shadowShape.getPaint().setColor(ResourceCompat.getColor(getContext(), R.color.red_500));

                backgroundLayer = new LayerDrawable(new Drawable[]{shadowShape, backgroundShape});
                backgroundLayer.setLayerInset(0, 0, 0, 0, 0);
                backgroundLayer.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);

                return backgroundLayer;

            case GRADIENT:
                if (gradientColors == null) {
                    gradientColors = new int[]{gradientStartColor, gradientEndColor};
                }

                // mutate gives the new drawable its own state before orientation, corner radius
                // and stroke are changed; the orientation passed to the constructor is overridden
                // by gradientOrientation.
                GradientDrawable backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
                backgroundGradient.setShape(GradientDrawable.RECTANGLE);
                backgroundGradient.mutate();
                backgroundGradient.setOrientation(gradientOrientation);
                backgroundGradient.setCornerRadius(cornerRadius);
                // In gradient mode the border is a stroke of borderWidth on the gradient itself
                // rather than an inset ring.
                backgroundGradient.setStroke(borderWidth, borderColor);

                LayerDrawable shadowOptional = new LayerDrawable(new Drawable[]{backgroundGradient});
                shadowOptional.setLayerInset(0, 0, 0, 0, 0);
                return shadowOptional;

            default:
                backgroundLayer = new LayerDrawable(new Drawable[]{shadowShape, backgroundShape});
                backgroundLayer.setLayerInset(0, 0, 0, 0, 0);
                backgroundLayer.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);
                return backgroundLayer;
        }
    }

    public final StateListDrawable createStateListDrawable() {
        StateListDrawable states = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, so a view both pressed and selected
        // shows pressedDrawable; the empty state set, added last, matches everything else.
        states.addState(new int[]{android.R.attr.state_pressed}, this.pressedDrawable);
        states.addState(new int[]{android.R.attr.state_selected}, this.selectedDrawable);
        states.addState(new int[]{}, this.defaultDrawable);
        return states;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false for every action lets the view's own touch handling run, which, for a
        // clickable view, sets the pressed state the background reacts to.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return false;
    }

    /**
     * Sets the border color.
     */
    public final void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateBackground();
    }

    /**
     * Changes the drawable background color.
     */
    public final void setDrawableColor(int drawableColor) {
        this.drawableColor = drawableColor;
        updateBackground();
    }

    /**
     * Changes the gradient states.
     *
     * @param enabled gradient enable status
     * @param colors  color array
     * @param orient  orientation
     */
    public final void setGradient(boolean enabled, ArrayList<String> colors, GradientDrawable.Orientation orient) {
        // When disabled, only the flag changes: gradientColors and orientation stay, and the
        // background is not rebuilt until another setter calls updateBackground.
        gradientEnabled = enabled;

        if (enabled) {
            // Each string maps to the same position; null or blank entries leave 0 there. Example:
            // ["#FF0000", "", "#0000FF"] gives red, transparent, blue. A string Color.parseColor
            // cannot read throws IllegalArgumentException out of this method.
            int[] colorArray = new int[colors.size()];

            int index = 0, size = colors.size() - 1;
            while (index <= size) {
                if (colors.get(index) == null || StringsKt.isBlank(colors.get(index))) ;
                else colorArray[index] = Color.parseColor(colors.get(index));

                if (index == size) break;

                index++;
            }

            gradientColors = colorArray;
            gradientOrientation = orient;
            updateBackground();
        }
    }

    /**
     * Change the enabled layout colors.
     */
    public final void setLayoutColors(int drawableColor, int borderColor, int shadowColor) {
        this.drawableColor = drawableColor;
        this.borderColor = borderColor;
        updateBackground();
    }

    /**
     * Redraws the background; the given shadow color is not used.
     */
    public final void setShadowColor(int shadowColor) {
        // Rebuilds from the current fields, so the call has the same effect as updateBackground.
        updateBackground();
    }

}
