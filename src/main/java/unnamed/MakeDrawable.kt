package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat

/**
 * A choice button's background: the drawable of the resource, with the highlight drawn over it
 * while the button is checked (or selected).
 */
fun makeDrawable(context: Context, resId: Int, highlight: Drawable?): Drawable {
    val base = ContextCompat.getDrawable(context, resId)
        ?: throw IllegalArgumentException("no drawable $resId")
    val states = StateListDrawable()
    if (highlight != null) {
        val marked = LayerDrawable(arrayOf(base.constantState?.newDrawable()?.mutate() ?: base, highlight))
        states.addState(intArrayOf(android.R.attr.state_checked), marked)
        states.addState(intArrayOf(android.R.attr.state_selected), marked)
    }
    states.addState(intArrayOf(), base)
    return states
}
