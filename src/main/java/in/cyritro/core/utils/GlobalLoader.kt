/*
 * Shows and hides a non-cancelable loading dialog for one activity, with an animated frame
 * drawable and an optional HTML message. The constructor builds the dialog once and sets up two
 * triggers. One is a resume observer that brings the dialog in line with the loader state. The
 * other is a state observer that reacts only while the lifecycle is at least STARTED. In both, a
 * state pair whose first value is true means hide, and false means show using the second value as
 * the message. After destroy every view field is null, so show only logs a warning and hide does
 * nothing.
 */
package `in`.cyritro.core.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.Html
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bros.block.R
import unnamed.AppExecutors
import unnamed.DeviceUtils
import unnamed.ErrorLogger
import unnamed.GameManager
import unnamed.LoaderState
import unnamed.LogUtils
import unnamed.TagUtils

/**
 * Manages loading animations and dialogs.
 */
class GlobalLoader(
    val activity: Activity,
    val lifecycle: Lifecycle?,
    val loaderState: LoaderState?
) {
    /**
     * Instance of [GameManager].
     */
    private val gameManager = GameManager.getInstance()

    /**
     * Dialog for displaying the loader.
     */
    var dialog: Dialog? = null
        /**
         * Outside code can read the dialog, but only this class assigns it; it becomes null after
         * destroy.
         */
        private set

    /**
     * TextView for displaying progress messages.
     */
    private var progressText: TextView? = null

    /**
     * ImageView for the progress container.
     */
    private var progressContainer: ImageView? = null

    /**
     * Animation drawable for the loader.
     */
    private var animation: AnimationDrawable? = null

    /**
     * Flag to enable or disable animation.
     */
    private var animationEnabled = true

    /**
     * Initializes and sets up the loader dialog.
     */
    init {
        try {
            // The dialog is assigned only after apply finishes, so any exception inside it leaves
            // dialog null and skips both observer registrations.
            dialog = Dialog(activity, R.style.Theme_Transparent).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.progress_layoutnew)
                progressText = findViewById(R.id.progress_text)
                progressText?.setTextColor(Color.WHITE)
                progressText?.typeface = gameManager.typeface
                progressContainer = findViewById(R.id.progressContainer)
                progressContainer?.setBackgroundResource(R.drawable.preloader_animation)
                // The cast expects the drawable set just above to be an AnimationDrawable; if it
                // is not, the exception is caught below.
                animation = progressContainer?.background as AnimationDrawable
                setCancelable(false)
            }

            lifecycle?.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    // On resume, a showing dialog with state (true, _) is hidden; a hidden dialog
                    // with state (false, "Loading") is shown with "Loading".
                    if (dialog?.isShowing == true && loaderState?.value?.first == true) {
                        hide()
                    } else if (dialog?.isShowing == false && loaderState?.value?.first == false) {
                        // These assertions hold because the comparison with false only succeeds
                        // when loaderState and its value are non-null.
                        show(loaderState!!.value!!.second)
                    }
                }
            })

            // Changes that arrive below STARTED are dropped here; the resume observer above
            // applies the latest state later.
            loaderState?.observe { _, newValue ->
                if (this@GlobalLoader.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) {
                    if (newValue.first) hide() else show(newValue.second)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Enables or disables the loader animation.
     */
    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    /**
     * Destroys the loader and cleans up resources.
     */
    fun destroy() {
        try {
            LogUtils.debugLog(TagUtils.getTag(this), "GlobalLoader->DESTROY : ${activity.localClassName}")
            dialog?.let {
                // The dialog is dismissed only when it is showing and the activity is still alive.
                if (it.isShowing && DeviceUtils.isActivityAlive(activity)) {
                    it.dismiss()
                }
            }
            // The container is copied to a local because the field is set to null below, before
            // the posted runnable may run.
            val container = progressContainer
            activity.runOnUiThread {
                container?.let {
                    if (it.animation != null) {
                        it.clearAnimation()
                    }
                    // Resource id 0 removes the view's background drawable.
                    it.setBackgroundResource(0)
                }
            }
            progressContainer = null
            animation = null
            dialog = null
            progressText = null
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Hides the progress loader.
     */
    fun hide() {
        try {
            LogUtils.debugLog(TagUtils.getTag(this), "GlobalLoader->HIDE : ${activity.localClassName}")
            dialog?.let {
                if (it.isShowing && DeviceUtils.isActivityAlive(activity)) {
                    // A running animation is stopped before the dialog is dismissed.
                    animation?.let { anim -> if (anim.isRunning) anim.stop() }
                    dialog?.dismiss()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * Shows the progress loader with a message.
     *
     * @param s The message to display.
     */
    fun show(s: String?) {
        try {
            LogUtils.debugLog(TagUtils.getTag(this), "GlobalLoader->SHOW : ${activity.localClassName}")
            if (dialog != null) {
                // The branch runs only when the activity is alive and the dialog is not already
                // showing; otherwise a warning is logged.
                if (DeviceUtils.isActivityAlive(activity) && dialog?.isShowing == false) {
                    // The dialog is shown while not focusable, takes the activity's system UI
                    // visibility flags, and only then becomes focusable again.
                    activity.runOnUiThread {
                        dialog?.window?.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        )
                        dialog?.show()
                        dialog?.window?.decorView?.systemUiVisibility =
                            activity.window.decorView.systemUiVisibility
                        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    }

                    if (animationEnabled) {
                        // When animation is null it is only re-read from the background here, so
                        // it does not start until a later show.
                        if (animation == null) {
                            animation = progressContainer?.background as AnimationDrawable
                        } else {
                            animation?.let { anim ->
                                if (anim.isRunning) anim.stop()
                            }
                            animation?.start()
                        }
                    }

                    // The message is parsed as HTML, and formatting a null s with "%s" displays
                    // the text "null".
                    progressText?.text = Html.fromHtml(String.format("%s", s))
                } else {
                    LogUtils.debugWarn(TagUtils.getTag(this), "Something went wrong")
                }
            } else {
                LogUtils.debugWarn(TagUtils.getTag(this), "Dialog is null..............!")
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }
}
