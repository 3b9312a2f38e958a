package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.google.gson.Gson
import `in`.cyritro.core.utils.Constants
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The games' configs (GameInfo per game), fetched from the server on the lobby socket
 * (GET_GAME_CONFIG {"gameName"}, reply {"success", "gameConfig": {...}} or {"success": false,
 * "error"}) and kept for the process. Each fetch ends with Message 1073 {"success", "error"} to the
 * current screen; on success the config is kept first and the caller's callback runs after.
 */
object GameConfigManager {
    private const val TAG = "GameConfigManager"
    private const val REQUEST = "GET_GAME_CONFIG"
    private const val TIMEOUT_MS = 15_000L
    const val CONFIG_LOADED = 1073

    /** Same as INSTANCE. */
    @JvmField
    val instance: GameConfigManager = this

    private val configs = ConcurrentHashMap<Constants.GAME_NAME, GameInfo>()
    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())

    fun hasConfig(game: Constants.GAME_NAME?): Boolean = game != null && configs.containsKey(game)

    fun isConfigured(game: Constants.GAME_NAME?): Boolean = hasConfig(game)

    fun getConfig(game: Constants.GAME_NAME?): GameInfo? = if (game == null) null else configs[game]

    fun getGameInfo(game: Constants.GAME_NAME?): GameInfo? = getConfig(game)

    fun getGameConfig(game: Constants.GAME_NAME?): GameInfo? = getConfig(game)

    fun loadConfig(game: Constants.GAME_NAME) = fetchConfig(game)

    fun fetch(game: Constants.GAME_NAME, onDone: () -> Unit = {}) = fetchConfig(game, onDone)

    /** Fetches the game's config off the main thread, then posts 1073 and, on success, calls back. */
    @JvmOverloads
    fun fetchConfig(game: Constants.GAME_NAME, onConfigFetched: () -> Unit = {}) {
        Thread({
            var error: String? = null
            try {
                val reply = GameManager.getInstance().socket
                    .request(JSONObject().put("gameName", game.name), REQUEST, TIMEOUT_MS)
                val config = reply.optJSONObject("gameConfig")
                if (reply.optBoolean("success") && config != null) {
                    configs[game] = gson.fromJson(config.toString(), GameInfo::class.java)
                } else {
                    error = reply.optString("error", "Game config not available")
                }
            } catch (e: Exception) {
                Log.w(TAG, "fetch ${game.name}", e)
                error = e.message ?: "Game config not available"
            }
            val result = JSONObject().put("success", error == null)
            if (error != null) result.put("error", error)
            main.post {
                GameSocket.handler?.let { it.sendMessage(Message.obtain(it, CONFIG_LOADED, result.toString())) }
                if (error == null) onConfigFetched()
            }
        }, "GameConfigFetch").start()
    }

    /** Forgets every config (they are fetched again when next needed). */
    fun clear() = configs.clear()
}

/** Same as GameConfigManager. */
object GameConfigRepository {
    fun getGameConfig(game: Constants.GAME_NAME?): GameInfo? = GameConfigManager.getConfig(game)
}

/** Same as GameConfigManager. */
object GameConfigs {
    fun getConfig(game: Constants.GAME_NAME?): GameInfo? = GameConfigManager.getConfig(game)
}
