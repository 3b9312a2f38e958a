package `in`.cyritro.core

import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.json.JSONObject
import unnamed.GameManager
import unnamed.GameSocket

/**
 * Base of the screens that show a view binding: onCreate makes the screen's binding (the
 * screen's inflateBinding or createBinding) and shows its root; the rest is BaseActivityCompat's
 * (message handler, navigation, progress). The binding is read as `binding`, `getBinding()`,
 * `binding()` or `requireBinding()`, and the game state as `gameManager` or the accessor names
 * the screens use.
 */
abstract class BaseActivityKotlin<T : ViewBinding> : BaseActivityCompat() {
    private var viewBinding: T? = null
    private val screenDisposables = CompositeDisposable()

    /** The screen's view binding; it exists from onCreate on. */
    @get:JvmName("currentBinding")
    val binding: T
        get() = viewBinding ?: throw IllegalStateException("${javaClass.simpleName}: binding used before onCreate")

    fun getBinding(): T = binding

    fun binding(): T = binding

    fun requireBinding(): T = binding

    /** The screen's bottom navigation bar, for screens that have one. */
    open val bottomNavigationView: BottomNavigationView?
        get() = null

    /** Makes the screen's binding. Screens override this or createBinding. */
    open fun inflateBinding(inflater: LayoutInflater): T = createBinding(inflater)

    open fun createBinding(inflater: LayoutInflater): T =
        throw IllegalStateException("${javaClass.simpleName} supplies no view binding")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentView()
    }

    /** Makes the binding and shows it, once; later calls change nothing. */
    fun setupContentView() {
        if (viewBinding == null) {
            val made = inflateBinding(layoutInflater)
            viewBinding = made
            setContentView(made.root)
        }
    }

    /** Work (subscriptions) that lives as long as the screen; disposed in onDestroy. */
    fun getDisposables(): CompositeDisposable = screenDisposables

    fun getCompositeDisposable(): CompositeDisposable = screenDisposables

    override fun onDestroy() {
        screenDisposables.dispose()
        super.onDestroy()
    }

    fun sessionStore(): GameManager = gameManager

    fun getSocketManager(): GameManager = gameManager

    fun getConnectionManager(): GameManager = gameManager

    fun getAppHelper(): GameManager = gameManager

    fun appInfo(): GameManager = gameManager

    fun appGlobals(): GameManager = gameManager

    // Names the countdown screen (ActivityCountdownAndLobby) reads.
    val subscriptions: CompositeDisposable
        get() = screenDisposables

    fun finishActivity() = finishScreen()

    // ---- the lobby service (SelectNameAndLanguageActivity) ----

    /**
     * The lobby connection as a service the screen asks to catch up after a settings change (the
     * language): null while the lobby socket is not connected.
     */
    fun getServiceHolder(): ServiceHolder? =
        if (gameManager.lobbySocket.isConnected) ServiceHolder(LobbyService(gameManager.lobbySocket)) else null

    inner class ServiceHolder(val service: LobbyService?)

    inner class LobbyService(private val socket: GameSocket) {
        /**
         * Asks the server for the user's details again (in the new setting); with showLoader, this
         * screen's loader shows until a reply comes.
         */
        fun update(showLoader: Boolean) {
            if (showLoader) {
                showProgress("")
            }
            socket.send(JSONObject(), "GET_USER_DETAILS")
        }
    }
}
