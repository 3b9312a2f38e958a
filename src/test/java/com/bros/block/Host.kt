package com.bros.block

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Plays the Android system for the app under Robolectric, as the start runner and the tests need
 * it: it launches the activities that the app starts (keeping a back stack, handing results back;
 * a screen reordered to the front is not made twice), creates and starts
 * the services that it starts and hands their binders to bindService, and lets the main looper run
 * in step with the real clock, so that server threads and sockets get their time.
 */
class Host(private val log: (String) -> Unit = {}) {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val callers = mutableMapOf<Activity, Activity>()
    val services = mutableMapOf<Class<*>, Service>()
    private var toasts = 0
    private var dialog: android.app.Dialog? = null

    val top: Activity? get() = stack.lastOrNull()?.get()

    /** Every screen launched so far, in order (a screen may pass on before a test sees it on top). */
    val launched = mutableListOf<Activity>()

    init {
        // Robolectric gives each test a new Application but keeps static singletons: each Host is
        // a new process, so the broadcast manager and the game state of an earlier test's application go.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        unnamed.GameManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // bindService(BIND_AUTO_CREATE) finds each service of the manifest already created, with
        // its binder, as the system would create it on the bind.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services?.forEach {
            try {
                service(Intent().setClassName(app, it.name))
            } catch (e: Exception) {
                log("-- service ${it.name} not created before a bind: $e")
            }
        }
    }

    fun launch(intent: Intent): Activity {
        // a single-top screen already on top gets the intent (onNewIntent) instead of a second copy
        val current = stack.lastOrNull()
        if (current != null && current.get().javaClass.name == intent.component!!.className && !current.get().isFinishing &&
            (intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 ||
                app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            current.newIntent(intent)
            shadowOf(Looper.getMainLooper()).idle()
            return current.get()
        }
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a screen of that class in the stack to the top instead of a new one.
        val existing = stack.lastOrNull { it.get().javaClass.name == intent.component!!.className && !it.get().isFinishing }
        if (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0 && existing != null) {
            if (existing !== stack.last()) {
                stack.last().pause().stop()
                stack.remove(existing)
                stack.addLast(existing.restart().start().newIntent(intent).resume())
                log("== screen: ${existing.get().javaClass.simpleName} (to front)\n${text(existing.get())}")
            }
            return existing.get()
        }
        stack.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.addLast(controller)
        launched += controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        log("== screen: ${cls.simpleName}\n${text(controller.get())}")
        return controller.get()
    }

    /** The Home key: the top screen stops, and the app is in the background until a screen is launched. */
    fun home() {
        stack.lastOrNull()?.pause()?.stop()
    }

    fun launcher(): Intent =
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Runs the main looper for [millis] of real time, handling what the app asks of the system. */
    fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(20)
            // the app's clock moves as far as real time did, however long the tasks took
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            pump()
        } while (System.currentTimeMillis() < end)
    }

    /** Runs until [done] holds, for 30 s at the most; false when it never did. */
    fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            run(50)
        }
        return true
    }

    private fun pump() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            // Robolectric lists each bindService here too; the app's starts carry an action or extras.
            if (intent.action != null || intent.extras != null) startService(intent)
        }
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            val requestCode = shadowApp.nextStartedActivityForResult?.requestCode ?: -1
            val caller = top
            if (intent.component == null) log("-- intent for another app: $intent")
            else launch(intent).also { if (requestCode >= 0 && caller != null) callers[it] = caller }
        }
        while (stack.size > 1 && stack.last().get().isFinishing) {
            val done = stack.removeLast().pause().stop().destroy().get()
            stack.last().restart().start()
            // A screen started for a result hands it to the one that started it, as it comes back.
            callers.remove(done)?.takeIf { it === top }?.let {
                shadowOf(it).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
            }
            stack.last().resume()
            log("== screen: ${stack.last().get().javaClass.simpleName}\n${text(stack.last().get())}")
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            log("-- toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        val latest = ShadowDialog.getLatestDialog()
        if (latest != null && latest !== dialog && latest.isShowing) {
            dialog = latest
            log("-- dialog:\n${latest.window?.decorView?.let { text(it) } ?: ""}")
        }
    }

    private fun service(intent: Intent): Service {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Service>
        return services.getOrPut(cls) {
            Robolectric.buildService(cls, intent).create().get().also {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setClassName(app, cls.name), ComponentName(app, cls), it.onBind(intent))
            }
        }
    }

    fun startService(intent: Intent): Service = service(intent).also { it.onStartCommand(intent, 0, 1) }

    /**
     * Clicks the view named by an id or, failing that, the one showing that text: in the dialog on
     * top if one shows, else in the top screen. False when there is none. "back" is the Back key:
     * it cancels the dialog on top, else goes back from the top screen.
     */
    fun click(label: String): Boolean {
        if (label == "back") {
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            if (dialog != null) dialog.cancel() else top?.onBackPressed()
            return true
        }
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, top?.window?.decorView)
        val id = app.resources.getIdentifier(label, "id", app.packageName)
        for (root in roots) {
            val view = (if (id != 0) root.findViewById<View>(id) else null) ?: find(root) { it is TextView && it.text.toString() == label }
            if (view != null) {
                view.performClick()
                return true
            }
        }
        return false
    }

    fun views(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
    else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Taps what shows [text] (in the dialog on top, else the screen) as a finger would: its nearest clickable view. */
    fun tap(text: String, within: View? = null): Boolean {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        val hit = listOfNotNull(within ?: dialog, within ?: top?.window?.decorView).flatMap { views(it) }
            .filter { it is TextView && it.text.toString() == text }
            .firstNotNullOfOrNull { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.isClickable } } ?: return false
        hit.performClick()
        return true
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (v.visibility != View.VISIBLE) return null
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    companion object {
        /** The text a screen shows, a line per visible text view, switches with their state. */
        fun text(activity: Activity): String = text(activity.window.decorView)

        fun text(view: View): String {
            val lines = mutableListOf<String>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) {
                    lines += if (v is CompoundButton) "[${if (v.isChecked) "x" else " "}] ${v.text}" else v.text.toString()
                }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(view)
            return lines.joinToString("\n") { "   $it" }
        }
    }
}
