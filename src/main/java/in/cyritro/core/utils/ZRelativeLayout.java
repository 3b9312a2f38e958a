/*
 * Draws a rounded, bordered background for a RelativeLayout in the same way as its LinearLayout
 * counterpart: constructors load resource defaults and then ZLayout attributes, and
 * refreshBackground turns the fields into a default stack, wrapped in a pressed/selected/default
 * StateListDrawable while initialized is true. Most setters change fields and rebuild the
 * background immediately. setGradient only stores the new colours and orientation and invalidates,
 * so the current background drawable is redrawn unchanged, and the new gradient appears once
 * refreshBackground runs.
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
import android.widget.RelativeLayout;

import com.bros.block.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import kotlin.text.StringsKt;

public final class ZRelativeLayout extends RelativeLayout implements View.OnTouchListener{


    /**
     * Assigned in applyBackground only while initialized is true; it supplies the pressed entry of
     * the state list.
     */
    public Drawable pressedDrawable;

    /**
     * Rebuilt on each refreshBackground; it is the last, catch-all entry of the state list.
     */
    public Drawable defaultDrawable;

    public Drawable selectedDrawable;

    public int drawableColor;

    public int pressedColor;

    public int borderColor;

    /**
     * Pixel radius applied to every corner of the solid shapes and to the gradient.
     */
    public int cornerRadius;

    /**
     * Inset of the fill inside the border layer in pixels; the border is visible only when this is
     * above 0.
     */
    public int strokeWidth;

    /**
     * initDefaults sets it to true; if XML attribute index 4 sets it to false, applyBackground
     * sets just the default drawable.
     */
    public boolean initialized;

    public boolean gradientEnabled;

    public int gradientStart;

    public int gradientEnd;

    /**
     * Either the array from setGradient or, on the first GRADIENT build without one, gradientStart
     * and gradientEnd, which then stay cached here.
     */
    public int[] gradientColors;

    public GradientDrawable.Orientation gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;

    /**
     * Only defaults are loaded; nothing sets a background until a setter triggers
     * refreshBackground.
     */
    public ZRelativeLayout(Context context) {
        super(context);
        initDefaults();
        setOnTouchListener(this);

    }

    /**
     * Defaults first, then XML values on top of them, then the background is built inside
     * readAttributes.
     */
    public ZRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        readAttributes(context, attrs);
        setOnTouchListener(this);

    }

    public ZRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
        readAttributes(context, attrs);
        setOnTouchListener(this);


    }

    /**
     * initialized is set before the resources check, so an early return still leaves it true.
     */
    public final void initDefaults() {

        initialized = true;

        Resources resources = getResources();

        if (resources == null) {
            return;
        }

        Context context = getContext();

        if (context != null) {
            drawableColor = ContextCompat.getColor(context, R.color.custombutton_default_color);
            borderColor = ContextCompat.getColor(context, R.color.custombutton_default_color);
            ContextCompat.getColor(context, R.color.transparent);
        }

        cornerRadius = resources.getDimensionPixelSize(R.dimen.custombutton_default_conner_radius);

        strokeWidth = 0;


    }

    /**
     * Returns a new layered background for the requested state. Solid states put the border colour
     * underneath and the fill on top, inset by strokeWidth; for example, with strokeWidth 2 on a
     * 60x60 view, the fill is 56x56 inside a 2 px ring.
     */
    public final LayerDrawable createLayerDrawable(DrawableStates states){
        // The eight entries are the x and y radii of the four corners, all the same value.
        float[] outer = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};


        RoundRectShape drawableRect = new RoundRectShape(outer, null, null);
        ShapeDrawable drawable = new ShapeDrawable(drawableRect);
        drawable.getPaint().setColor(drawableColor);

        RoundRectShape borderRect = new RoundRectShape(outer, null, null);
        ShapeDrawable border = new ShapeDrawable(borderRect);
        border.getPaint().setColor(borderColor);

        switch (states) {
            case PRESSED:
                RoundRectShape pressed2 = new RoundRectShape(outer, null, null);
                ShapeDrawable pushed2 = new ShapeDrawable(pressed2);
                pushed2.getPaint().setColor(pressedColor);
                // The pressed colour is the top layer with no inset, so it overlays the whole
                // border and fill.
                LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{border, drawable, pushed2});
                layerDrawable2.setLayerInset(0, 0, 0, 0, 0);
                layerDrawable2.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                layerDrawable2.setLayerInset(2, 0, 0, 0, 0);

                return layerDrawable2;
            case SELECTED:
                // Selected keeps the fill colour and draws a white border.
                border.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.white));
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{border, drawable});
                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                layerDrawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                return layerDrawable;

            case ACTIVATED:
                border.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.red_500));
                LayerDrawable layerDrawable3 = new LayerDrawable(new Drawable[]{border, drawable});
                layerDrawable3.setLayerInset(0, 0, 0, 0, 0);
                layerDrawable3.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                return layerDrawable3;

            case GRADIENT:
                // Once filled here, the array is reused, so later gradientStart or gradientEnd
                // changes are ignored until setGradient supplies new colours.
                if (gradientColors == null) {
                    gradientColors = new int[]{gradientStart, gradientEnd};
                }

                // gradientOrientation replaces this orientation below, and the stroke is drawn on
                // the gradient shape itself.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.mutate();
                gradientDrawable.setOrientation(gradientOrientation);
                gradientDrawable.setCornerRadius(cornerRadius);
                gradientDrawable.setStroke(strokeWidth, borderColor);
                LayerDrawable layerDrawableGR = new LayerDrawable(new Drawable[]{gradientDrawable});
                layerDrawableGR.setLayerInset(0, 0, 0, 0, 0);

                return layerDrawableGR;

        }

        // The DEFAULT state, and any state not handled above, gets the plain border-plus-fill
        // stack.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{border, drawable});
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return layerDrawable;
    }



    public enum DrawableStates{
        PRESSED, SELECTED, ACTIVATED, DEFAULT, GRADIENT
    }

    /**
     * The first matching entry wins, so the pressed state takes priority over selected, and the
     * empty catch-all must come last. Both state drawables must exist before this runs.
     */
    public final StateListDrawable createStateDrawable(){

        // Pressed, selected and default states.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        states.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        states.addState(new int[]{}, defaultDrawable);
        return states;

    }

    /**
     * Only attributes present in XML are visited, so each case's fallback applies only when an
     * attribute is present but cannot give a value, and missing ones keep the initDefaults values.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet){

        TypedArray styleAttrs =
                context.obtainStyledAttributes(attributeSet, in.cyritro.core.R.styleable.ZLayout);

        if(styleAttrs == null){
            return;
        }

        final int indexCount = styleAttrs.getIndexCount();

        if(indexCount>0){
            for(int i=0; i<indexCount; i++){
                int attr = styleAttrs.getIndex(i);
                // Indices into the ZLayout styleable
                switch (attr){

                    case 0:
                        borderColor = styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.transparent));
                        break;

                    case 1:
                        strokeWidth = styleAttrs.getDimensionPixelSize(attr, 0);
                        break;

                    case 2:
                        cornerRadius = styleAttrs.getDimensionPixelSize(
                                attr, (int) getResources().getDimension(R.dimen.custombutton_default_conner_radius));
                        break;

                    case 3:
                        gradientEnabled = styleAttrs.getBoolean(attr, false);
                        break;

                    case 4:
                        // False here removes the pressed and selected states from the background.
                        initialized = styleAttrs.getBoolean(attr, false);
                        break;

                    case 5:
                        gradientEnd = styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.blue_hint));
                        break;

                    case 6:
                        drawableColor = styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.custombutton_default_color));
                        break;

                    case 7:
                        pressedColor = styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.transparent));
                        break;

                    case 9:
                        // read but not used
                        styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.transparent));
                        break;

                    case 10:
                        // read but not used
                        styleAttrs.getDimensionPixelSize(attr, 0);
                        break;

                    case 11:
                        gradientStart = styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.blue_hint));
                        break;


                }
            }
        }
        // The TypedArray is recycled before the background is built from the fields just read.
        styleAttrs.recycle();

        refreshBackground();


    }

    /**
     * Needed after any direct field assignment, because the public fields do not redraw on their
     * own.
     */
    public final void refreshBackground(){

        if(gradientEnabled){
            defaultDrawable = createLayerDrawable(DrawableStates.GRADIENT);
        }else{
            defaultDrawable = createLayerDrawable(DrawableStates.DEFAULT);
        }

        applyBackground(defaultDrawable);

    }

    /**
     * With initialized true, the argument is only checked for null; the default state comes from
     * the defaultDrawable field.
     */
    public final void applyBackground(Drawable drawable){

        if(drawable == null){
            return;
        }

        if(initialized){

            pressedDrawable = createLayerDrawable(DrawableStates.PRESSED);
            selectedDrawable = createLayerDrawable(DrawableStates.SELECTED);
            setBackground(createStateDrawable());
        }else{
            setBackground(drawable);
        }



    }

    /**
     * Returning false does not consume the touch, so the view's standard handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        motionEvent.getAction();
        return false;
    }

    /**
     * Non-blank entries are parsed by Color.parseColor, which throws IllegalArgumentException on
     * an unknown format; null or blank ones stay 0, which is transparent. Here the new colours are
     * only stored and the view invalidated, and a later refreshBackground or other setter draws
     * them. When enabled is false, only the flag changes.
     */
    public final void setGradient(boolean enabled, ArrayList<String> gradientColorList, GradientDrawable.Orientation grOrientation){

        gradientEnabled = enabled;

        if(enabled){
            int[] colors = new int[gradientColorList.size()];
            for(int i=0; i<gradientColorList.size(); i++){
                // blank entries stay 0
                if(gradientColorList.get(i) != null && !StringsKt.isBlank(gradientColorList.get(i))){
                    colors[i] = Color.parseColor(gradientColorList.get(i));
                }
            }
            gradientColors = colors;
            gradientOrientation = grOrientation;
            invalidate();
        }


    }

    public final void setLayoutColors(int drawable, int border, int pressed){

        drawableColor = drawable;

        borderColor = border;

        pressedColor = pressed;

        refreshBackground();

    }

    /**
     * The stroke width is left as it is, so with strokeWidth 0 the new colour stays hidden under
     * the fill.
     */
    public final void setBorderColor(int color){

        borderColor = color;
        refreshBackground();

    }

    public final void setDrawableColor(int colorDrawable){

        drawableColor = colorDrawable;
        refreshBackground();
    }

    public final void setShadowColor(int color){

        refreshBackground();

    }






}
