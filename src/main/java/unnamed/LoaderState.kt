package unnamed

import android.os.Handler
import android.os.Looper

/**
 * The app-wide loader's state, watched by GlobalLoader: value.first true hides the loader, false
 * shows it with value.second as its text. Watchers are told on the main thread, with the old and
 * the new value.
 */
class LoaderState(initial: Pair<Boolean, String>? = null) {
    private val main = Handler(Looper.getMainLooper())
    private val observers = ArrayList<(Pair<Boolean, String>?, Pair<Boolean, String>) -> Unit>()

    var value: Pair<Boolean, String>? = initial
        set(newValue) {
            val old = field
            field = newValue
            if (newValue != null) {
                main.post { synchronized(observers) { observers.toList() }.forEach { it(old, newValue) } }
            }
        }

    fun observe(observer: (Pair<Boolean, String>?, Pair<Boolean, String>) -> Unit) {
        synchronized(observers) { observers.add(observer) }
    }
}
