/*
 * Draws a ring as the view's background: a transparent oval whose stroke is ringColor, ringWidth
 * pixels wide. Constructors load the default colour and width, and the XML constructors then read
 * attributes 6 and 8 of the ZLayout styleable and call applyRing. The one-argument constructor
 * does not call applyRing, so nothing is drawn until setRingWidth runs. RING_WIDTH exposes the
 * width as an animatable Property. On API 24 and above, its setter goes through setRingWidth and
 * rebuilds the ring; below that, get returns 0 and set does nothing. Companion and the static
 * accessors read and replace that same static field.
 */
package in.cyritro.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Property;
import android.view.View;

import com.bros.block.R;

import androidx.core.content.ContextCompat;
import kotlin.math.MathKt;

public final class ZRingView extends View{

    public static final Companion Companion = new Companion();

    // Animatable ring width; a no-op below API 24
    public static Property<ZRingView, Float> RING_WIDTH;

    static {
        // FloatProperty exists only from API 24, hence the version check; its setValue takes a
        // primitive float, so no Float is boxed for each animated value.
        RING_WIDTH = Build.VERSION.SDK_INT >= 24 ? new FloatProperty<ZRingView>("mRingWidth") {
            @Override
            public Float get(ZRingView view) {
                // A null view reads as width 0.
                return view == null ? 0.0F : view.getMRingWidth();
            }

            @Override
            public void setValue(ZRingView object, float v) {
                // Goes through setRingWidth rather than setMRingWidth, so each animated value also
                // rebuilds and reinstalls the ring.
                object.setRingWidth(v);
            }
        } : new Property<ZRingView, Float>(Float.class, "mRingWidth") {
            @Override
            public Float get(ZRingView view) {
                return 0.0F;
            }

            @Override
            public void set(ZRingView view, Float v) {
            }
        };
    }

    /**
     * Stroke colour; setMRingColor only stores it, so a change shows after the next applyRing.
     */
    public int ringColor;

    public Drawable ringDrawable;

    /**
     * Stroke width in pixels; createRingDrawable rounds it to the nearest int, so 7.6 becomes 8.
     */
    public float ringWidth;

    public ZRingView(Context context) {
        super(context);
        initDefaults();
    }

    public ZRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        readAttributes(context, attrs);
    }

    public ZRingView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initDefaults();
        readAttributes(context, attrs);
    }

    public static final Property<ZRingView, Float> getRING_WIDTH() {
        return Companion.getRING_WIDTH();
    }

    public static final void setRING_WIDTH(Property<ZRingView, Float> property) {
        Companion.setRING_WIDTH(property);
    }

    public final void initDefaults() {

        Resources resources = getResources();

        if (resources == null) {
            return;
        }

        Context context = getContext();

        if (context != null) {
            setMRingColor(ContextCompat.getColor(context, R.color.blue_hint));
        }

        // getDimension returns the dimension already converted to pixels as a float, without
        // rounding.
        setMRingWidth(resources.getDimension(R.dimen.dimen_8dp));

    }

    public final LayerDrawable createRingDrawable(){

        // Both stops are transparent, so only the stroke is visible and the inside of the oval
        // stays see-through.
        int[] gradientColors = {ContextCompat.getColor(getContext(), R.color.transparent),
                ContextCompat.getColor(getContext(), R.color.transparent)};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gradientDrawable.mutate();

        // The oval fills the view's bounds, so a view that is not square gets an elliptical ring.
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(MathKt.roundToInt(ringWidth), ringColor);

        LayerDrawable layerDrawableGR = new LayerDrawable(new Drawable[]{gradientDrawable});
        layerDrawableGR.setLayerInset(0, 0, 0, 0, 0);

        return layerDrawableGR;

    }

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

                    case 6:
                        setMRingColor(styleAttrs.getColor(attr, ContextCompat.getColor(context, R.color.blue_hint)));
                        break;

                    case 8:
                        // Reached only when attribute 8 is present in XML, and the int pixel size
                        // is stored into the float field; without it, the initDefaults width
                        // stays.
                        ringWidth = styleAttrs.getDimensionPixelSize(
                                attr, (int) getResources().getDimension(R.dimen.custombutton_default_conner_radius));
                        break;


                }
            }
        }
        styleAttrs.recycle();

        applyRing();


    }

    /**
     * A new drawable is created on every call, so a ringDrawable fetched earlier no longer matches
     * what the view shows.
     */
    public final void applyRing(){

        ringDrawable = createRingDrawable();
        setBackground(ringDrawable);

    }

    public final int getMRingColor() {
        return this.ringColor;
    }

    public final void setMRingColor(int color) {
        this.ringColor = color;
    }

    public final Drawable getRingDrawable() {
        return this.ringDrawable;
    }

    /**
     * Only stores the reference; the background is unchanged, and the next applyRing replaces this
     * value.
     */
    public final void setRingDrawable(Drawable drawable) {
        this.ringDrawable = drawable;
    }

    public final float getMRingWidth() {
        return this.ringWidth;
    }

    public final void setMRingWidth(float width) {
        this.ringWidth = width;
    }

    /**
     * Unlike setMRingWidth, this also rebuilds the background, which is why RING_WIDTH uses it for
     * animation.
     */
    public final void setRingWidth(float width) {
        this.ringWidth = width;
        applyRing();
    }

    public static final class Companion {
        public Companion() {
        }

        public final Property<ZRingView, Float> getRING_WIDTH() {
            return ZRingView.RING_WIDTH;
        }

        public final void setRING_WIDTH(Property<ZRingView, Float> property) {
            ZRingView.RING_WIDTH = property;
        }
    }
}
