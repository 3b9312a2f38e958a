/*
 * Hosts the screen shown between joining a tournament and entering a table. It either runs a
 * countdown to a timed start or runs match-making rounds for a challenge entry, then polls the
 * tournament state through TournamentApi until the player is registered on a table. After that it
 * opens or reuses the gameplay socket and launches the gameplay activity. handleIntent picks the
 * starting path from intent extras, and handleMessage reacts to pushed events. A one-shot fallback
 * Timer, limited by fallbackRetries, re-fetches details, and screenType picks which fetch it
 * calls. ltid, mttid, cgrid, matchingStatus and isMatchFoundShown are shared state read by most
 * methods, and cancelFallbacks must run before a socket connect so that no pending retry or
 * redirect fires afterwards.
 */
package `in`.cyritro.core

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bros.block.R

import `in`.cyritro.core.utils.CGPException
import `in`.cyritro.core.utils.Constants
import `in`.cyritro.core.utils.GameConnectivityManager
import `in`.cyritro.core.utils.MttTournamentException
import `in`.cyritro.core.utils.TournamentJoinException
import `in`.cyritro.core.utils.ZRingView
import `in`.cyritro.core.utils.ZupeeApplication

import java.io.IOException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import org.json.JSONObject

import unnamed.AnalyticsLogger
import unnamed.AnalyticsManager
import unnamed.AppDialog
import io.reactivex.rxjava3.core.Observable
import unnamed.BaseResponse
import unnamed.CgResponse
import unnamed.CgTournament
import unnamed.ChallengeManager
import unnamed.ClassicTournament
import androidx.core.content.ContextCompat
import unnamed.CommonUtils
import unnamed.CountdownBinding
import unnamed.ErrorLogger
import unnamed.GameConfigManager
import unnamed.GamePlayDetails
import unnamed.GameManager
import unnamed.GameSocketListener
import unnamed.GameStartedResponse
import unnamed.ImageLoader2
import com.google.gson.JsonParser
import unnamed.MainExecutor
import unnamed.MatchFoundResponse
import unnamed.MatchPlayer
import unnamed.MttTournament
import unnamed.ResourceCompat
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import unnamed.SocketRegistry
import unnamed.SoundPlayer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.TimeUtils
import unnamed.ToastUtils
import unnamed.TournamentApi
import unnamed.TournamentJoinStatus
import unnamed.UserSession2
import unnamed.gson

class ActivityCountdownAndLobby : CountdownSuperActivity<CountdownBinding>(), View.OnClickListener {

    /**
     * Listener built in startPlayingScreen. onResume calls its onAuthenticated again when the
     * socket is already connected, so a launch that the lifecycle check refused while the screen
     * was hidden still happens on return.
     */
    var gameplaySocket: GameSocketListener? = null
    /**
     * Set to mttid when an MTT id came with the intent and to ltid otherwise.
     * handleGameStartedResponse overwrites it with the id from the started game. It is null until
     * handleIntent runs, and SocketRegistry is then asked about null.
     */
    var tournamentId: Long? = null

    /**
     * Non-null only while a 6-second retry is pending. toggleFallbackTimer(true) does nothing more
     * when one already exists, so at most one retry is ever queued.
     */
    private var fallbackTimer: Timer? = null

    /**
     * The first scheduleBackToLobby call stores its subscription here, and every later call is
     * ignored while the field is non-null. The field is never set back to null, so after the first
     * redirect is scheduled or disposed, no second one can be scheduled.
     */
    private var backToLobbyDisposable: Disposable? = null

    /**
     * Classic or challenge tournament id from the "ltid" extra. It is 0 when the extra is absent.
     */
    private var ltid: Long = 0

    /**
     * MTT id from the "mttid" extra. The intent default is -1, and fetchTournamentDetails treats
     * any value other than -1 as an MTT.
     */
    private var mttid: Long = 0

    /**
     * Challenge registration id. prepareMatching and handleIntent read it from the intent, the
     * 2805 branch sets it from the server response, and the 2801 branch resets it to 0.
     * fetchCgTournamentDetails reports an error event when it is not positive.
     */
    private var cgrid: Long = 0

    //Used to load images
    private val imageLoader = ImageLoader2.init()

    /**
     * Retry budget for tournament-detail fetches. Only values in 1..3 allow another retry. The
     * fallback timer takes one before each fetch, and an IOException in a fetch gives one back.
     * Many paths reset it to 3.
     */
    var fallbackRetries = 3

    /**
     * Number of players from the "np" extra, default 2. startMatchMaking uses 4 for the four-seat
     * layout, and 2 for the rotating single opponent and the ring animation.
     */
    private var playerCount = 2

    /**
     * COUNTDOWN makes the fallback timer call fetchTournamentDetails and makes started games
     * CLASSIC. MATCHING, set by prepareMatching, switches these to fetchCgTournamentDetails and
     * CG.
     */
    private var screenType = ScreenType.COUNTDOWN

    /**
     * STARTED while rounds run, PAUSED when onStop interrupts them, STOPPED once a match is found
     * or a table authenticates, and QUIT after a successful exit.
     */
    enum class MatchingStatus { STARTED, PAUSED, STOPPED, QUIT }

    /**
     * Besides tracking the phase, STARTED makes onBackPressed open the exit dialog instead of
     * finishing, and QUIT makes fetchCgTournamentDetails return early.
     */
    private var matchingStatus: MatchingStatus = MatchingStatus.STOPPED

    /**
     * Length of one match-making round in milliseconds. The progress bar arithmetic in onTick
     * divides by 30, which matches this 30-second value.
     */
    private var matchTimeout: Long = 30000

    /**
     * Rounds left. prepareMatching and the 2805 branch replace it with the game config value when
     * one exists. startMatchMaking takes one per round and calls exitMatching at 0.
     */
    private var matchMakingRetries = 20

    /**
     * Set when onStop interrupts match-making. onResume then shows the resume dialog, and the 2801
     * branch reports a join error instead of going back.
     */
    private var isResumeMatching: Boolean = false

    /**
     * Becomes true on the first showMatchFound and is never cleared. It stops a second animation,
     * blocks plain back navigation, and cancels the running round timer on its next tick.
     */
    private var isMatchFoundShown: Boolean = false

    /**
     * Ring pulse animation, created only for two-player rounds. stopMatchingAnimation cancels it
     * and sets it to null.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Timer for the current match-making round. Any earlier one is cancelled before a new round
     * starts, so only one ticks at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Created on the first call to resumeMatchMakingDialog and reused afterwards, so its buttons
     * keep the handlers from that first call.
     */
    private var resumeDialog: AppDialog? = null

    enum class ScreenType { COUNTDOWN, MATCHING }
    enum class TournamentType { MTT, CG, CLASSIC }

    override fun inflateBinding(inflater: LayoutInflater) = CountdownBinding.inflate(inflater)

    /**
     * Attached to the match-making close button in startMatchMaking. Tapping the button asks for
     * confirmation before exitMatching runs.
     */
    private val exitClickListener = View.OnClickListener {
        showExitMatchingDialog(it)
    }

    /**
     * Stops early and restarts the app when the lobby client, its socket or the socket id is
     * missing. A missing id is logged as process death, and every later step relies on that
     * session being present.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (sessionStore().lobbyClient == null || sessionStore().lobbyClient.socket == null || sessionStore().lobbyClient.socket.currentId() == null) {
            ErrorLogger.log("Process Death at $localClassName")
            CommonUtils.restartApp(this, null)
            return
        }
        // Starts the path chosen by the launch intent. Later intents arrive through onNewIntent.
        handleIntent(intent)
    }

    /**
     * Stops any pending retry and starts a new one with a full budget of 3, so the next fetch
     * happens a full 6 seconds later. It does nothing once the activity is finishing or destroyed.
     */
    private fun restartFallbackTimer() {
        if (isFinishing || isDestroyed)
            return
        fallbackRetries = 3
        toggleFallbackTimer(false)
        toggleFallbackTimer(true)
    }

    /**
     * Extras are checked in a fixed priority: gameStarted, then np, then getTournamentDetails,
     * then timestamp, and a 10-second countdown is the default. ifAuthenticationPreviouslyCalled
     * is true only from onNewIntent and only suppresses the match-making init analytics event.
     */
    private fun handleIntent(intent: Intent, ifAuthenticationPreviouslyCalled: Boolean = false) {
        mttid = intent.getLongExtra("mttid", -1)
        ltid = intent.getLongExtra("ltid", 0)
        // Example: with no "mttid" extra, mttid is -1 and tournamentId takes ltid.
        tournamentId = if(mttid != -1L) mttid else ltid

        // Without a LUDO game config this shows progress, starts the fetch and returns before any
        // other extra is read. The 1073 branch of handleMessage later calls fetchTournamentDetails
        // on success.
        if (!GameConfigManager.isConfigured(Constants.GAME_NAME.LUDO)) {
            showProgress(getString(R.string.fetching_game_config))
            GameConfigManager.fetch(Constants.GAME_NAME.LUDO)
            return
        }

        // A game-started payload arrived with the intent. It must deserialize with non-null data
        // and a true flag, otherwise the error path leaves the screen.
        if (intent.hasExtra("gameStarted")) {
            cgrid = intent.getLongExtra("cgrid", 0)
            val dataInString = intent.getStringExtra("gameStarted")
            val go = gson.fromJson(dataInString, GameStartedResponse::class.java)
            if (go?.data == null || !go.flag) {
                showGameStartError()
                return
            }
            // A positive cgrid means a challenge entry, so match-making starts. Otherwise the
            // classic or MTT details are fetched with the progress bar shown.
            if (cgrid > 0) {
                prepareMatching()
            } else {
                binding.progressBar.visibility = View.VISIBLE
                fetchTournamentDetails(ltid, mttid)
            }
        } else if (intent.hasExtra("np")) {
            prepareMatching()
            val entryFees = intent.getIntExtra("entry_fee", -1)
            val gameVariant = intent.getStringExtra("name")
            if (!ifAuthenticationPreviouslyCalled) {
                AnalyticsManager.getInstance().get(applicationContext).pushEvent("EVENT_CGP_MM_INIT", mapOf(
                        "uid" to UserSession2.getUid(),
                        "packageName" to "in.ludo.supremegold",
                        "date" to TimeUtils.now(),
                        "ltid" to ltid,
                        "cgrid" to cgrid,
                        "entry_fee" to entryFees,
                        "name" to gameVariant
                ))
            }
        } else if (intent.hasExtra("getTournamentDetails")) {
            fetchTournamentDetails(ltid, mttid)
        } else if (intent.hasExtra("timestamp")) {
            // A start timestamp arrived, and the countdown length comes from the difference
            // between it and the current time.
            val timestamp = intent.getLongExtra("timestamp", TimeUtils.now())

            // getting the difference between now and gameStartTimestamp time
            val timeDiff = ((timestamp - TimeUtils.now()) / 1000)
            // Integer division truncates, and a start in the past is clamped to 0. Example: a
            // timestamp 12,500 ms ahead gives 12 seconds, and one 3,000 ms behind gives -3, which
            // becomes 0.
            val offset = timeDiff.toInt().coerceAtLeast(0)
            showCountdown(offset)
        } else showCountdown(10)
    }

    /**
     * True only when a gameplay client exists with a socket, is bound to this same non-null
     * tournament id, and is still connecting. startPlayingScreen then swaps the listener instead
     * of opening a second connection.
     */
    private fun isSocketConnecting(tid: Long?) : Boolean {
        return (tid != null && sessionStore().gameplayClient != null && sessionStore().gameplayClient.tournamentId != null && sessionStore().gameplayClient.socket != null && sessionStore().gameplayClient.tournamentId == tid
                && sessionStore().gameplayClient.socket.isConnecting())
    }

    /**
     * Ends the current round and starts a fallback timer with 3 retries, so detail polling
     * continues after the animation. A second call skips the animation. It moves on directly when
     * a tournament is supplied and does nothing when ko is null.
     */
    fun showMatchFound(matchedPlayers: ArrayList<MatchPlayer>?, ko: ClassicTournament?) {
        matchingStatus = MatchingStatus.STOPPED
        stopMatchingAnimation()
        fallbackRetries = 3
        toggleFallbackTimer(true)
        val layout = binding
        if (isMatchFoundShown) {
            ErrorLogger.log("Match-found animation already shown, dropping animation")
            ko?.let { tournament ->
                val tourneyStr = gson.toJson(tournament)
                moveToPlayingScreen(tournament, tourneyStr, TournamentType.CG, ltid)
            }
            return
        }
        isMatchFoundShown = true
        val zApplication = applicationContext as ZupeeApplication
        val myUid = zApplication.userManager?.getUserDetail()?.getUid()
        // Opponents fill slots 1 to 3 in list order, and the player's own uid is skipped. Example:
        // [self, A, B] puts A in slot 1 and B in slot 2. A fourth opponent is ignored. If the own
        // uid is unknown, every entry, including self, takes a slot.
        var playerPos = 0
        matchedPlayers?.forEach {
            val uid = it.uid
            if (myUid == null || uid != myUid) {
                playerPos += 1
                val playerImage = CommonUtils.avatarUrl(it.ppv1, it.pp)
                when (playerPos) {
                    1 -> {
                        layout.matching.name1.text = it.un
                        imageLoader.load(this, playerImage, layout.matching.avatar1, null)
                    }
                    2 -> {
                        layout.matching.name2.text = it.un
                        imageLoader.load(this, playerImage, layout.matching.avatar2, null)
                    }
                    3 -> {
                        layout.matching.name3.text = it.un
                        imageLoader.load(this, playerImage, layout.matching.avatar3, null)
                    }
                }
            }
        }
        try {
            ErrorLogger.log("Start match found animation")
            // The listener is added once, because repeat calls return at the isMatchFoundShown
            // check above.
            layout.matching.animation.addAnimatorListener(MatchFoundListener(ko, this))
            layout.matching.animation.playAnimation()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Moves on to the table when the match-found animation ends, but only when a tournament came
     * with it. For the socket event with null ko, the move waits for a later handleCgTournament
     * that reports matchFound. That call reaches showMatchFound again, and the already-shown
     * branch moves on directly.
     */
    private class MatchFoundListener(private val ko: ClassicTournament?,
                                     private val lobby : ActivityCountdownAndLobby) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animator: Animator?) {
            //unused
        }

        /**
         * A cancelled animation still reaches this callback in the Android animator contract, so a
         * cancel after the start also leads to the move here.
         */
        override fun onAnimationEnd(animator: Animator?) {
            ErrorLogger.log("End match found animation")
            ko?.let { tournament ->
                val tourneyStr = gson.toJson(tournament)
                lobby.moveToPlayingScreen(tournament, tourneyStr, TournamentType.CG, lobby.ltid)
            }
        }

        override fun onAnimationCancel(animator: Animator?) {
            ErrorLogger.log("Cancel match found animation")
        }

        override fun onAnimationStart(animator: Animator?) {
            //unused
        }
    }

    /**
     * Resolves the game from b's name. When that fails, it logs and stops, and the screen stays
     * where it is. If the config for that game is missing, startPlayingScreen runs from the fetch
     * callback instead of immediately. c is the JSON handed to the gameplay intent, d picks the
     * join event name and e is the tournament id used for the socket lookup.
     */
    private fun moveToPlayingScreen(b : GamePlayDetails?, c : String?, d : TournamentType, e : Long?) {

        val gameName: Constants.GAME_NAME? = b?.getGameName()?.let { GameManager.parse(it) }

        if (gameName == null) {
            ErrorLogger.logException(Exception("Dashboard::moveToPlayingScreen::Unable to evaluate proper game name from ${b?.getGameName()}"))
            return
        }

        if (!GameConfigManager.isConfigured(gameName)) {
            GameConfigManager.fetch(gameName) {
                startPlayingScreen(b, c, d, e)
            }
        } else {
            startPlayingScreen(b, c, d, e)
        }
    }

    /**
     * Posts a fresh fallback window to the main executor rather than starting it on the calling
     * thread.
     */
    override fun startCountdown() {
        MainExecutor.getExecutor().execute(::restartFallbackTimer)
    }

    /**
     * synchronized(this) keeps two callers, such as a socket event and a detail fetch result, from
     * building or connecting the client at the same time. The order is: require a URL, build the
     * listener, reuse an already connected socket, take over a connecting one for the same
     * tournament, and only otherwise create and connect a new client.
     */
    private fun startPlayingScreen(b : GamePlayDetails?, e : String?, d : TournamentType, l: Long?) {
        if (b == null)
            return
        synchronized(this) {
            try {
                val c: String? = b.getGamePlaySocketUrl()
                if (TextUtils.isEmpty(c)) {
                    ErrorLogger.logException(Exception("ActivityCountdown::MovingToPlayingScreen::Gameplay url empty"))
                    return
                }
                ErrorLogger.log("Turbo Gameplay client url = $c")
                // A new listener replaces the previous one each call. Only onAuthenticated acts:
                // it launches the gameplay activity when the lifecycle is at least CREATED and
                // CommonUtils.canShowScreen allows it, otherwise the onResume re-invocation
                // retries.
                gameplaySocket = object : GameSocketListener {
                    override fun onConnected() {
                        ErrorLogger.log("Connection established in Countdown Screen")
                    }

                    override fun onConnectionFailed() {
                        ErrorLogger.log("Connection Failed in Countdown Screen")
                    }

                    override fun onAuthenticated() {
                        ErrorLogger.log("Connection Authenticated in Countdown Screen")
                        if(lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && CommonUtils.canShowScreen(this@ActivityCountdownAndLobby)) {
                            ErrorLogger.log("Connection Authenticated:: playing screen intent called")
                            // Marks matching as stopped before leaving, so the round timer and
                            // rings do not keep running into the gameplay screen.
                            matchingStatus = MatchingStatus.STOPPED
                            stopMatchingAnimation()
                            val intent = GameManager.getGamePlayIntent(this@ActivityCountdownAndLobby, b.getGameName())
                            intent.putExtra("_ip", false)
                            intent.putExtra("gameServerUrl", c)
                            // Example: an MTT table sends "JOIN_MT_TOURNAMENT_TABLE", and both
                            // CLASSIC and any other type fall through to "JOIN_TOURNAMENT_TABLE".
                            val eventName: String = when (d) {
                                TournamentType.MTT -> "JOIN_MT_TOURNAMENT_TABLE"
                                TournamentType.CG -> "JOIN_CG_TOURNAMENT_TABLE"
                                else -> "JOIN_TOURNAMENT_TABLE"
                            }
                            intent.putExtra("en", eventName)
                            intent.putExtra("data", e)
                            intent.putExtra("isOnline", true)
                            openActivity(intent, true)
                        }
                    }
                }
                // With the socket already connected for this tournament, authentication is
                // simulated at once so the launch happens without reconnecting.
                if(SocketRegistry.isConnected(l)) {
                    ErrorLogger.log("Countdown::MoveToPlayingScreen Socket already connected")
                    if(gameplaySocket != null) {
                        ErrorLogger.log("Countdown::MoveToPlayingScreen invoking authenticated")
                        gameplaySocket?.onAuthenticated()
                    }
                    return
                }
                if (isSocketConnecting(l) == true) {
                    ErrorLogger.log("Socket already connecting, only updating handler")
                    sessionStore().gameplayClient.setListener(gameplaySocket)
                    return
                }
                sessionStore().initGameplayClient(c, l)
                // -1 marks an unset ng_idx, and an empty ng_ipx is likewise skipped, so the client
                // keeps whatever init set.
                if (b.getNg_idx() != -1) {
                    sessionStore().gameplayClient.ngIdx = b.getNg_idx()
                }
                if (!TextUtils.isEmpty(b.getNg_ipx())) {
                    sessionStore().gameplayClient.ngIpx = b.getNg_ipx()
                }
                sessionStore().gameplayClient.setListener(gameplaySocket)
                // Pending detail fetches, the fallback timer and a scheduled lobby redirect are
                // cancelled before connecting, so none of them can move the screen away once a
                // table is being joined.
                cancelFallbacks()
                sessionStore().gameplayClient.connect(resources.getString(R.string.gp_connecting))
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }

    /**
     * Re-runs handleIntent for the new intent and passes true so the init analytics event is not
     * sent twice.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            ErrorLogger.log("Init countdown from onNewIntent")
            handleIntent(it, true)
        }
    }

    /**
     * Starts the on-screen countdown at the given seconds. When it reaches zero, the progress bar
     * shows and the fallback timer starts, so the first detail fetch happens 6 seconds after zero.
     * cancelFallbacksInternal removes this finish listener.
     */
    private fun showCountdown(seconds: Int) {
        val b = binding
        b.countdownLayout.visibility = View.VISIBLE
        b.countdown.setTimerColor(ContextCompat.getColor(this, R.color.white))
        b.countdown.setCountNStart(this, seconds)
        b.countdown.setFinishedListener {
            b.progressBar.visibility = View.VISIBLE
            toggleFallbackTimer(true)
        }
    }

    /**
     * Start schedules a single run after 6000 ms on the Timer's own thread, and stop cancels and
     * clears any pending run and restores 3 retries.
     */
    private fun toggleFallbackTimer(start: Boolean) {
        if (start) {
            ErrorLogger.log("Fallback timer start on Countdown")
            if (fallbackTimer == null) {
                val timer = Timer()
                fallbackTimer = timer
                fallbackTimer?.schedule(object : TimerTask() {
                    // The run clears the field first so the fetch result can schedule the next
                    // retry. Trace: budget 3 fetches with 2 left, then 1, then 0. The handler of
                    // that last result sees 0 outside 1..3 and takes its give-up branch. A run
                    // that finds the budget already outside 1..3 only resets it to 3.
                    override fun run() {
                        timer.cancel()
                        fallbackTimer = null
                        if (fallbackRetries in 1..3) {
                            fallbackRetries--
                            ErrorLogger.log("Joining Tournament: retriesLeft $fallbackRetries status --> fetching tournament details")
                            if (screenType === ScreenType.COUNTDOWN) fetchTournamentDetails(ltid, mttid) else fetchCgTournamentDetails()
                        } else {
                            fallbackRetries = 3
                        }
                    }
                }, 6000L)
            }
        } else if (fallbackTimer != null) {
            try {
               fallbackRetries = 3
                fallbackTimer?.purge()
                fallbackTimer?.cancel()
                fallbackTimer = null
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }

    /**
     * Leaves directly only when no round is running and no match was found. Otherwise it clicks
     * the close button, which normally shows the exit confirmation. Once the 2801 branch sets
     * QUIT, the same call finishes the screen.
     */
    override fun onBackPressed() {
        ErrorLogger.log("ActivityCountdown, onBackPressed called")
        if (matchingStatus != MatchingStatus.STARTED && !isMatchFoundShown) {
            finish()
            overridePendingTransition(0, android.R.anim.slide_out_right)
        } else {
            binding.matching.closeBtn.performClick()
        }
    }

    /**
     * Handles clicks for views that use the activity as their listener. For closeBtn it plays a
     * sound and calls finishActivity.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.closeBtn) {
            SoundPlayer.play()
            finishActivity()
        }
    }

    /**
     * Removes queued handler messages, a pending lobby redirect, the countdown, the match-making
     * round and the fallback timer. Errors are logged so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            handler?.removeCallbacksAndMessages(null)
            if (backToLobbyDisposable?.isDisposed() == false) {
                backToLobbyDisposable?.dispose()
            }
            binding.countdown.cancelTimer()
            stopMatchingAnimation()
            toggleFallbackTimer(false)
        } catch (ignored: Exception) {
            ErrorLogger.logException(ignored)
        }
        super.onDestroy()
    }

    /**
     * Redirects to the tournament lobby after the delay in seconds, on the io scheduler, so
     * openTournamentLobby runs off the main thread. While a redirect is held, later calls and
     * their messages are dropped.
     */
    private fun scheduleBackToLobby(delay: Long, msg: String) {
        ErrorLogger.log("Back to lobby, delay = " + delay + "msg = " + msg)
        if (backToLobbyDisposable == null) {
            backToLobbyDisposable = Observable
                    .timer(delay, TimeUnit.SECONDS, Schedulers.io())
                    .subscribe {
                        openTournamentLobby(msg)
                    }
        }
    }

    /**
     * Runs the cancellation on the UI thread because it touches the countdown view.
     */
    private fun cancelFallbacks() {
        ErrorLogger.log("ActivityCountdown:: cancelling fallbacks!")
        runOnUiThread(this::cancelFallbacksInternal)
    }

    /**
     * Plain accessors over the fields above, used by the round timer callbacks and the message
     * branches.
     */
    private fun isResumeMatching(): Boolean = isResumeMatching

    private fun getMatchTimeout(): Long  = matchTimeout

    private fun getMatchMakingRetries(): Int = matchMakingRetries

    private fun setMatchMakingRetries(retries: Int)  { matchMakingRetries = retries }

    private fun isMatchFoundShown(): Boolean = isMatchFoundShown

    private fun setMatchFoundShown(match: Boolean) { isMatchFoundShown = match }

    private fun getAnimatorSet(): AnimatorSet? = animatorSet

    private fun setAnimatorSet(animator: AnimatorSet) { animatorSet = animator }

    private fun getCountDownTimer(): CountDownTimer? = countDownTimer

    private fun setCountDownTimer(timer: CountDownTimer?) { countDownTimer = timer }

    private fun setResumeMatching(match: Boolean) { isResumeMatching = match }

    /**
     * Re-fires authentication for an already connected socket whose launch was skipped earlier,
     * and offers to resume match-making when onStop interrupted it.
     */
    override fun onResume() {
        super.onResume()
        TimeUtils.applyScreenSettings(this, false)
        if (SocketRegistry.isConnected(tournamentId)) {
            ErrorLogger.log("Countdown::onResume Socket already connected")
            if (gameplaySocket != null) {
                ErrorLogger.log("Countdown::onResume invoking authenticated")
                gameplaySocket?.onAuthenticated()
            }
        }
        if (isResumeMatching) {
            resumeMatchMakingDialog()
        }
    }

    /**
     * Leaving the screen mid-round pauses matching, marks it for resumption and calls
     * exitMatching. The 2801 branch then reports a join error instead of navigating back.
     */
    override fun onStop() {
        super.onStop()
        if (matchingStatus == MatchingStatus.STARTED) {
            matchingStatus = MatchingStatus.PAUSED
            stopMatchingAnimation()
            setResumeMatching(true)
            exitMatching()
        }
    }

    /**
     * The base class gets the message first. Every branch here returns false, and each parses
     * msg.obj as text, so a missing payload throws. Branches inside try only log such errors.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (super.handleMessage(msg)) {
            return true
        }
        when (msg.what) {
            // Shows progress with the payload's "message", or with an empty text when the field is
            // absent.
            70 -> try {
                showProgress(JSONObject(msg.obj.toString()).optString("message"))
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            71 -> hideProgress()
            // On success the tournament details are fetched. On failure the server error is shown
            // and the screen closes. A null payload only hides progress.
            1073 -> {
                hideProgress()
                try {
                    if (msg.obj != null) {
                        val jsonObject = JsonParser.parseString(msg.obj.toString()).asJsonObject
                        if (jsonObject.get("success").asBoolean) {
                            fetchTournamentDetails(ltid, mttid)
                        } else {
                            ErrorLogger.logException(Exception("ActivityCountdownAndLobby - Finishing due to no GameConfigs"))
                            ToastUtils.showMessage(this, jsonObject.get("error").asString)
                            finishActivity()
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            // Expects data.gameName and data.timer. A blank name is logged only. A game other than
            // LUDO closes the screen. Otherwise the countdown restarts at the timer value in
            // seconds.
            2717 -> try {
                val `object` = JSONObject(msg.obj.toString())
                val data = `object`.getJSONObject("data")
                val gameName = data.optString("gameName")
                if (gameName.isBlank()) {
                    ErrorLogger.logException(Exception("Game name missing in tournament_started"))
                } else if (gameName != Constants.GAME_NAME.LUDO.name) {
                    ErrorLogger.log("Finishing Countdown because of incorrect gameName")
                    finishActivity()
                } else {
                    val startTimeOut = data.getInt("timer")
                    showCountdown(startTimeOut)
                }
            } catch (ignored: Exception) {
                ErrorLogger.logException(ignored)
            }
            // Both codes carry a game-started payload, and 2798 marks it as MTT for
            // handleGameStartedResponse.
            2718, 2798 -> try {
                val isMtt = msg.what == 2798
                ErrorLogger.log(if (isMtt) "MttGameStarted received" else "GameStarted received")
                val data = msg.obj.toString()
                val go = gson.fromJson(data, GameStartedResponse::class.java)
                handleGameStartedResponse(go, isMtt)
            } catch (ignored: Exception) {
                ErrorLogger.logException(ignored)
            }
            // Only a TABLE_NOT_ASSIGNED status acts, sending the player back to the lobby with the
            // server message.
            2720 -> {
                val responseInString = msg.obj.toString()
                val lo: TournamentJoinStatus = gson.fromJson(responseInString, TournamentJoinStatus::class.java)
                if (lo.data != null && lo.data?.status == "TABLE_NOT_ASSIGNED") {
                    val s = lo.data?.message
                    openTournamentLobby(s)
                }
            }
            // The status text must equal a ConnectivityState constant name exactly. Any other
            // value makes valueOf throw, and the error is only logged.
            2770 -> try {
                val k = JSONObject(msg.obj.toString()).getString("status")
                showConnectivityState(GameConnectivityManager.ConnectivityState.valueOf(k))
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            // The payload's "response" object is read. A successful match shows the animation with
            // no tournament, so the move to the table waits for the next CG detail result.
            2803 -> try {
                val str = JSONObject(msg.obj.toString()).getJSONObject("response").toString()
                val wk: MatchFoundResponse = gson.fromJson(str, MatchFoundResponse::class.java)
                if (wk.isSuccess) {
                    ErrorLogger.log("MATCH_FOUND: socket event")
                    showMatchFound(wk.pi, null)
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            // A successful exit marks QUIT and clears cgrid. With no rounds left, the lobby opens
            // with the cannot-join message. Otherwise back navigation finishes the screen, or,
            // after an onStop exit, a join error is reported. An unsuccessful exit shows the
            // server error when there is one.
            2801 -> {
                hideProgress()
                try {
                    val data = msg.obj.toString()
                    val br: BaseResponse = gson.fromJson(data, BaseResponse::class.java)
                    if (br.isSuccess) {
                        matchingStatus = MatchingStatus.QUIT
                        cgrid = 0
                        // Zero here is reached both from exhausted rounds and from
                        // handleCgTournament setting retries to 0 on a non-joinable tournament.
                        if (getMatchMakingRetries() <= 0) {
                            val msg2 = getString(R.string.can_t_join_tournament_msg)
                            openTournamentLobby(msg2)
                        } else if(!isResumeMatching()) {
                            onBackPressed()
                        } else {
                            ErrorLogger.log("Exit matching success, user backed-out without confirmation")
                            reportJoinError(TournamentType.CG)
                        }
                    } else if (!TextUtils.isEmpty(br.error)) {
                        ErrorLogger.log(br.error)
                        reportJoinError(TournamentType.CG)
                        ToastUtils.show(this, br.error, 0)
                    } else {
                        ErrorLogger.log(br.error)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            // Result of registering for a challenge. Success stores the new cgrid, restores the
            // round budget from config, clears the resume flag and starts match-making again.
            // Failure shows the error when present and leaves through onBackPressed, which
            // finishes because matching is no longer STARTED.
            2805 -> {
                hideProgress()
                try {
                    val jsonElement = JsonParser.parseString(msg.obj.toString())
                    val jsonObject = jsonElement?.asJsonObject
                    if (jsonObject != null && jsonObject.has("success") && jsonObject.get("success").asBoolean) {
                        val cgResponse = gson.fromJson(jsonElement, CgResponse.Result::class.java)
                        if (cgResponse != null && cgResponse.success) {
                            AnalyticsLogger.log(JSONObject(), "GET_USER_DETAILS")
                            cgrid = cgResponse.cgrid
                            matchingStatus = MatchingStatus.STARTED
                            val gameConfig = gameConfig()
                            val matchMakingRetries = gameConfig?.matchMakingRetries
                            setMatchMakingRetries(matchMakingRetries ?: getMatchMakingRetries())
                            setResumeMatching(false)
                            startMatchMaking(playerCount)
                        } else if (cgResponse?.error?.isNotEmpty() == true) {
                            ToastUtils.show(this, cgResponse.error, 0)
                            onBackPressed()
                        }
                    } else {
                        if (jsonObject != null) {
                            ToastUtils.show(this, jsonObject.get("error").asString, 0)
                        }
                        onBackPressed()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }
        return false
    }

    /**
     * Title and message come from app config, with the string resource as the fallback. Cancel
     * goes back, which finishes the screen because matching is PAUSED rather than STARTED.
     * Continue shows progress and logs REGISTER_CG_TOURNAMENT with ltid, and the 2805 branch
     * handles a registration result.
     */
    private fun resumeMatchMakingDialog() {
        ErrorLogger.log("Show, resume match-making dialog")
        val zApplication = applicationContext as ZupeeApplication
        val msg: String? = ResourceCompat.stringOr(zApplication.appConfig?.getContinueMatchingMessage(), R.string.continue_match_making, this)
        val title: String = ResourceCompat.stringOr(zApplication.appConfig?.getContinueMatchingTitle(), R.string.continue_match_making, this)
        if (resumeDialog == null) {
            resumeDialog = AppDialog(this, 0)
            resumeDialog?.title(title)
            resumeDialog?.message(msg)
            resumeDialog?.negative(getString(R.string.cancel)) { dialog ->
                ErrorLogger.log("User deny, resume match-making.")
                dialog?.dismiss()
                onBackPressed()
            }
            resumeDialog?.positive(getString(R.string.continue_btn)) { dialog ->
                dialog?.dismiss()
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("ltid", ltid)
                    jsonObject.put("gameName", Constants.GAME_NAME.LUDO.name)
                    showProgress(getString(R.string.registering))
                    AnalyticsLogger.log(jsonObject, "REGISTER_CG_TOURNAMENT")
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }
        // The dialog is non-cancelable and shown only when not already on screen, so repeated
        // onResume calls do not stack copies.
        if (resumeDialog != null && !resumeDialog!!.isShowing) {
            resumeDialog?.setCancelable(false)
            resumeDialog?.display()
        }
    }

    /**
     * Reports a malformed or failed game-started payload, then leaves through onBackPressed.
     */
    private fun showGameStartError() {
        ToastUtils.show(this, getString(R.string.error_joining_game_started), Toast.LENGTH_LONG)
        ErrorLogger.logException(CGPException("Error in Joining Game(TA), onGameStartedEvent"))
        onBackPressed()
    }

    /**
     * Reads ids and the player count from the activity's own intent, sets the round budget from
     * config (keeping 20 when config has none) and switches the screen to MATCHING. It can fetch
     * CG details at once, then starts the first round and sets the background.
     */
    private fun prepareMatching() {
        ltid = intent.getLongExtra("ltid", 0)
        cgrid = intent.getLongExtra("cgrid", 0)
        playerCount = intent.getIntExtra("np", 2)
        val gameConfig = gameConfig()
        val matchMakingRetries = gameConfig?.matchMakingRetries
        setMatchMakingRetries(matchMakingRetries ?: getMatchMakingRetries())
        screenType = ScreenType.MATCHING
        matchingStatus = MatchingStatus.STARTED
        ErrorLogger.log("onCreate: ltid --> $ltid cgrid --> $cgrid")
        if (intent.hasExtra("getTournamentDetails")) fetchCgTournamentDetails()
        startMatchMaking(playerCount)
        binding.rootLayout.setBackgroundColor(ResourceCompat.color(this, R.color.theme_bg))
    }

    /**
     * A new dialog is built on each call. Yes runs exitMatching and sends the exit event, and No
     * only closes the dialog.
     */
    private fun showExitMatchingDialog(view: View) {
        ErrorLogger.log("Show, exit match making dialog")
        val fNotWantToDismiss = AppDialog(this, 0)
        fNotWantToDismiss.title(getString(R.string.title_exit_matching))
        fNotWantToDismiss.message(getString(R.string.message_exit_matching))
        fNotWantToDismiss.positive(getString(R.string.yes)) { dialog ->
            ErrorLogger.log("Exit Matching called by user")
            dialog?.dismiss()
            exitMatching()
            AnalyticsManager.getInstance().get(applicationContext).pushEvent("EVENT_CGP_EXIT_MATCHING", mapOf(
                    "uid" to UserSession2.getUid(),
                    "packageName" to "in.ludo.supremegold",
                    "date" to TimeUtils.now(),
                    "ltid" to ltid,
                    "cgrid" to cgrid
            ))
        }
        fNotWantToDismiss.negative(getString(R.string.no)) { dialog -> dialog?.dismiss() }
        fNotWantToDismiss.display()
    }

    /**
     * Runs one match-making round of matchTimeout milliseconds, and onFinish chains the next round
     * until the budget reaches 0, which calls exitMatching. c is the player count and picks the
     * layout and animation.
     */
    private fun startMatchMaking(c: Int) {
        if (matchMakingRetries <= 0) {
            ErrorLogger.log("Match making used up all retries --> $matchMakingRetries")
            exitMatching()
            return
        }
        val gameConfig = gameConfig()
        val totalMatchMakingRetries = gameConfig?.matchMakingRetries ?: 0
        val matchMakingDelayed = gameConfig?.mmDelayed ?: 3
        // Fires the delayed event once, when the rounds already used equal mmDelayed. Example:
        // with 20 total and a default of 3, it fires on the call made with 17 left, just before
        // this call takes the budget to 16.
        if (totalMatchMakingRetries > 0 && (totalMatchMakingRetries - matchMakingRetries) == matchMakingDelayed) {
            AnalyticsManager.getInstance().get(applicationContext).pushEvent("EVENT_CGP_MM_DELAYED", mapOf(
                    "uid" to UserSession2.getUid(),
                    "packageName" to "in.ludo.supremegold",
                    "date" to TimeUtils.now(),
                    "ltid" to ltid,
                    "cgrid" to cgrid
            ))
        }
        matchMakingRetries -= 1
        // Index into playerImages captured by the timer. It advances once per tick to rotate the
        // placeholder opponents.
        var listIndex = 0
        val b = binding
        b.matching.closeBtn.setOnClickListener(exitClickListener)
        b.matching.clMatching.visibility = View.VISIBLE
        val app = (applicationContext as ZupeeApplication)
        val userName = app.userManager?.getUserDetail()?.getName()
        b.matching.name.text = userName
        val profileURL: String? = sessionStore().profileUrl
        val playerImages: List<String> = app.appConfig?.playerImages ?: emptyList()
        imageLoader.load(this, profileURL, b.matching.avatar, null)
        val holderSuggestions = app.appConfig.getSuggestions()
        // Shows a random suggestion when the config has any. With an empty list nextInt would
        // throw, so the check comes first.
        if (holderSuggestions != null && holderSuggestions.isNotEmpty()) {
            val suggestionIndex = Random.nextInt(app.appConfig.getSuggestions()?.size ?: 0)
            b.matching.suggestion.text = app.appConfig.getSuggestions()?.get(suggestionIndex)
        }
        // Four players re-anchor avatar1, name1, the player's name and the player's avatar for the
        // four-seat layout. Any other count hides group3 and group4 instead.
        if (c == 4) {
            run {
                val params = b.matching.avatar1.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = R.id.iv_p3_ring
                params.bottomToBottom = R.id.iv_p3_ring
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                params.rightToLeft = R.id.main_guide_left
                b.matching.avatar1.layoutParams = params
            }
            run {
                val params = b.matching.name1.layoutParams as ConstraintLayout.LayoutParams
                params.topToBottom = R.id.iv_p2_ring
                params.leftToLeft = R.id.iv_p2_ring
                params.rightToRight = R.id.iv_p2_ring
                b.matching.name1.layoutParams = params
            }
            run {
                val params = b.matching.name.layoutParams as ConstraintLayout.LayoutParams
                params.topToBottom = R.id.iv_p1_ring
                params.bottomToTop = R.id.tv_vs
                params.leftToLeft = R.id.iv_p1_ring
                params.rightToRight = R.id.iv_p1_ring
                b.matching.name.layoutParams = params
            }
            run {
                val params = b.matching.avatar.layoutParams as ConstraintLayout.LayoutParams
                params.topToTop = R.id.top_guideline
                params.leftToLeft = R.id.main_guide_h_center
                params.rightToRight = R.id.main_guide_h_center
                params.bottomToBottom = R.id.main_guide_v_center
                b.matching.avatar.layoutParams = params
            }
        } else {
            b.matching.group3.visibility = View.GONE
            b.matching.group4.visibility = View.GONE
        }
        b.matching.progressBar.visibility = View.VISIBLE
        b.matching.tvCountDown.visibility = View.VISIBLE
        // Cancels a round still running from before, so only one timer updates the views.
        if (getCountDownTimer() != null) {
            getCountDownTimer()?.cancel()
            setCountDownTimer(null)
        }
        val abc = getMatchTimeout()
        setCountDownTimer(object : CountDownTimer(abc, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Once a match is shown, the timer cancels itself but still finishes this
                    // tick's view updates.
                    if (isMatchFoundShown()) {
                        cancel()
                        setCountDownTimer(null)
                        ErrorLogger.log("countDownTimer: ${getCountDownTimer() == null}")
                    }
                    // Example: 29,500 ms left gives 29, so progress is 29*100/30 = 96 and blue. 15
                    // gives 50 and yellow, and 10 or less is red. Only the first matching case
                    // runs, so the tick at 24 fetches CG details without changing the colour.
                    val counterValue = (millisUntilFinished / 1000).toInt()
                    val progress = counterValue * 100 / 30
                    b.matching.progressBar.progress = progress
                    when {
                        counterValue <= 10 -> {
                            ResourceCompat.tint(b.matching.progressBar.progressDrawable, ContextCompat.getColor(this@ActivityCountdownAndLobby, R.color.progress_red))
                        }
                        counterValue <= 15 -> {
                            ResourceCompat.tint(b.matching.progressBar.progressDrawable, ContextCompat.getColor(this@ActivityCountdownAndLobby, R.color.progress_yellow))
                        }
                        counterValue == 24 -> {
                            fetchCgTournamentDetails()
                        }
                        counterValue >= 29 -> {
                            ResourceCompat.tint(b.matching.progressBar.progressDrawable, ContextCompat.getColor(this@ActivityCountdownAndLobby, R.color.progress_blue))
                        }
                    }
                    ErrorLogger.log("onTick progress: $counterValue")
                    b.matching.tvCountDown.text = "$counterValue"
                    // Two players cycle one placeholder image in avatar1. Larger counts show three
                    // consecutive images that wrap, for example indices 4, 0 and 1 when the list
                    // has 5 entries.
                    if (c == 2 && playerImages.isNotEmpty()) {
                        if (listIndex >= playerImages.size) {
                            listIndex = 0
                        }
                        imageLoader.load(this@ActivityCountdownAndLobby, playerImages[listIndex], b.matching.avatar1, null)
                    } else if (playerImages.isNotEmpty()) {
                        if (listIndex >= playerImages.size) {
                            listIndex = 0
                        }
                        var image2 = listIndex + 1
                        if (image2 >= playerImages.size) {
                            image2 = 0
                        }
                        var image3 = image2 + 1
                        if (image3 >= playerImages.size) {
                            image3 = 0
                        }
                        imageLoader.load(this@ActivityCountdownAndLobby, playerImages[listIndex], b.matching.avatar1, null)
                        imageLoader.load(this@ActivityCountdownAndLobby, playerImages[image2], b.matching.avatar2, null)
                        imageLoader.load(this@ActivityCountdownAndLobby, playerImages[image3], b.matching.avatar3, null)
                    }
                    listIndex++
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            // The round ran out without a match. The close button appears, a new suggestion is
            // picked, the rings stop, and the next round starts, which can end in exitMatching.
            override fun onFinish() {
                b.matching.closeBtn.visibility = View.VISIBLE
                val holderSuggestions2 = app.appConfig.getSuggestions()
                if (holderSuggestions2 != null && holderSuggestions2.isNotEmpty()) {
                    val suggestionIndex2 = Random.nextInt(app.appConfig.getSuggestions()?.size
                            ?: 0)
                    b.matching.suggestion.text = app.appConfig.getSuggestions()?.get(suggestionIndex2)
                }
                stopMatchingAnimation()
                startMatchMaking(c)
            }
        })
        // Only two-player rounds get the pulse. Three rings fade from 0.4 to 0 while growing to
        // four times their size, staggered by 1500, 800 and 0 ms. API 24 and above also animate
        // ZRingView.RING_WIDTH from 20 to 1.
        if (c == 2) {
            b.matching.ivCa1.visibility = View.VISIBLE
            b.matching.ivCa2.visibility = View.VISIBLE
            b.matching.ivCa3.visibility = View.VISIBLE
            setAnimatorSet(AnimatorSet())
            val interpolator = LinearInterpolator()
            val alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.4f, 0.0f)
            val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 4.0f)
            val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 4.0f)
            val objectAnimator1: ObjectAnimator
            val objectAnimator2: ObjectAnimator
            val objectAnimator3: ObjectAnimator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val width = PropertyValuesHolder.ofFloat(ZRingView.RING_WIDTH, 20f, 1f)
                objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(b.matching.ivCa1, alpha, scaleX, scaleY, width)
                objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(b.matching.ivCa2, alpha, scaleX, scaleY, width)
                objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(b.matching.ivCa3, alpha, scaleX, scaleY, width)
            } else {
                objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(b.matching.ivCa1, alpha, scaleX, scaleY)
                objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(b.matching.ivCa2, alpha, scaleX, scaleY)
                objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(b.matching.ivCa3, alpha, scaleX, scaleY)
            }
            configureRingAnimator(objectAnimator1, interpolator, 1500)
            configureRingAnimator(objectAnimator2, interpolator, 800)
            configureRingAnimator(objectAnimator3, interpolator, 0)
            val animatorSet = getAnimatorSet()
            animatorSet?.playTogether(objectAnimator1, objectAnimator2, objectAnimator3)
        }
        getAnimatorSet()?.start()
        getCountDownTimer()?.start()
    }

    /**
     * Sets each ring to a one-second linear cycle that repeats until stopMatchingAnimation cancels
     * the set.
     */
    private fun configureRingAnimator(animator: ObjectAnimator,
                                      interpolator: LinearInterpolator,
                                      startDelay: Int) {
        animator.interpolator = interpolator
        animator.duration = 1000
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.startDelay = startDelay.toLong()
    }

    /**
     * Does nothing unless the flag is set. MTT games use mttid, and others use ltid and count as
     * CG while matching or CLASSIC otherwise. The whole response is passed as play details, and
     * only its data is serialized for the gameplay intent.
     */
    private fun handleGameStartedResponse(ho: GameStartedResponse?, flag: Boolean) {
        if (ho != null && ho.flag) {
            this.tournamentId = if (!flag) ho.getData().getLtid() else ho.getData().getMttid()
            val tt = if (flag) TournamentType.MTT else if (screenType === ScreenType.MATCHING) TournamentType.CG else TournamentType.CLASSIC
            val tourneyStr = gson.toJson(ho.getData())
            moveToPlayingScreen(ho, tourneyStr, tt, this.tournamentId)
        }
    }

    /**
     * Cancels then ends the ring set and drops it. When a round timer existed, it is cancelled and
     * fallbackRetries returns to 3. The ring, progress and count views are hidden. Errors are
     * logged by message only.
     */
    private fun stopMatchingAnimation() {
        try {
            if (animatorSet != null) {
                animatorSet?.cancel()
                animatorSet?.end()
                animatorSet = null
            }
            if (getCountDownTimer() != null) {
                getCountDownTimer()?.cancel()
                setCountDownTimer(null)
                ErrorLogger.log("countDownTimer: ${getCountDownTimer() == null}")
                fallbackRetries = 3
            }
            val layout = binding.matching
            layout.ivCa1.visibility = View.INVISIBLE
            layout.ivCa2.visibility = View.INVISIBLE
            layout.ivCa3.visibility = View.INVISIBLE
            layout.progressBar.visibility = View.INVISIBLE
            layout.tvCountDown.visibility = View.INVISIBLE
        } catch (e: Exception) {
            ErrorLogger.log("stopMatchingAnimation: ${e.message}")
        }
    }

    /**
     * Any MTT id other than -1 goes to the MTT fetch. Otherwise the classic tournament is fetched
     * on the io scheduler, and its observer joins subscriptions so cancelFallbacksInternal can
     * drop it.
     */
    private fun fetchTournamentDetails(ltid: Long, mtid: Long) {
        if (mtid != -1L) {
            fetchMttTournamentDetails(mtid)
            return
        }

        ErrorLogger.log("ActivityCountDownAndLobby:: get tournament details called")
        val subscriptionQueue = subscriptions
        val subscription: DisposableSingleObserver<ClassicTournament> = object : DisposableSingleObserver<ClassicTournament>() {
            // The error callback runs without an observeOn, off the main thread. After exhausting
            // retries, it redirects to the lobby in 10 seconds and reports a classic join error.
            override fun onError(e: Throwable) {
                if (e is IOException) {
                    fallbackRetries++
                } else {
                    ErrorLogger.logException(Exception(e))
                }

                if (fallbackRetries in 1..3) {
                    ErrorLogger.log("Tournament details, fallback timer (success false or tournament null)")
                    toggleFallbackTimer(true)
                } else {
                    val errorMsg = getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(10, errorMsg)
                    ErrorLogger.log("Error Joining Tournament: Can't join tournament now.")
                    reportJoinError(TournamentType.CLASSIC)
                }
            }

            // Results move to the UI thread, because the handler updates views.
            override fun onSuccess(ko: ClassicTournament) {
                runOnUiThread { handleClassicTournament(ko) }
            }
        }

        TournamentApi
                .fetchClassic(ltid, Constants.GAME_NAME.LUDO.name)
                .subscribeOn(Schedulers.io())
                .subscribe(subscription)
        subscriptionQueue.add(subscription)
    }

    /**
     * A missing cgrid is reported as an error event, but the fetch still runs. After a successful
     * exit (QUIT) no fetch is made.
     */
    private fun fetchCgTournamentDetails() {
        if (cgrid <= 0) {
            AnalyticsManager.getInstance().get(this).pushEvent("EVENT_CGP_ERROR", mapOf(
                    "uid" to UserSession2.getUid(),
                    "packageName" to "in.ludo.supremegold",
                    "date" to TimeUtils.now(),
                    "cgrid" to cgrid
            ))
        }
        if (matchingStatus == MatchingStatus.QUIT) return
        ErrorLogger.log("ActivityCountDownAndLobby:: get tournament details called")
        val subscriptionQueue = subscriptions
        val subscription: DisposableSingleObserver<CgTournament> = object : DisposableSingleObserver<CgTournament>() {
            // Same retry accounting as the classic fetch. Exhausting it only stops the timer and
            // reports the error, with no lobby redirect.
            override fun onError(e: Throwable) {
                if (e is IOException) {
                    fallbackRetries++
                } else {
                    ErrorLogger.logException(Exception(e))
                }

                if(fallbackRetries in 1..3) {
                    ErrorLogger.log("CG Tournament details, start fallback timer, response failure")
                    toggleFallbackTimer(true)
                } else {
                    toggleFallbackTimer(false)
                    ErrorLogger.log("Error Joining Tournament: msg --> Can't find a match.")
                    reportJoinError(TournamentType.CG)
                }
            }

            override fun onSuccess(cgTournament: CgTournament) {
                runOnUiThread { handleCgTournament(cgTournament) }
            }
        }

        TournamentApi
                .fetchCg(ltid, cgrid, Constants.GAME_NAME.LUDO.name)
                .subscribeOn(Schedulers.io())
                .subscribe(subscription)
        subscriptionQueue.add(subscription)
    }

    /**
     * Null input is ignored. A joinable tournament with a registered status shows the match-found
     * animation or moves to the table directly. Any other status retries while the budget lasts. A
     * non-joinable tournament returns to the lobby once a match was shown, or else exits matching
     * with rounds set to 0. The 2801 branch then opens the lobby with the cannot-join message.
     */
    fun handleCgTournament(ao: CgTournament?) {
        ao?.let { tournament ->
            try {
                if(tournament.isJoinable) {
                    if (tournament.registrationStatus in ChallengeManager.registeredStatuses()) {
                        if (tournament.matchFound) {
                            ErrorLogger.log("CG Tournament details, MATCH FOUND")
                            showMatchFound(tournament.pi, tournament)
                        } else {
                            ErrorLogger.log("CG Tournament details, MOVE TO PLAYING SCREEN ")
                            val tourneyStr = gson.toJson(tournament)
                            moveToPlayingScreen(tournament, tourneyStr, TournamentType.CG, ltid)
                        }
                    } else if (fallbackRetries in 1..3) {
                        ErrorLogger.log("CG Tournament details, start fallback timer, retriesLeft $fallbackRetries")
                        toggleFallbackTimer(true)
                    } else {
                        ErrorLogger.log("CG Tournament details, stop fallback timer, retriesLeft $fallbackRetries")
                        toggleFallbackTimer(false)
                    }
                } else if (isMatchFoundShown()) {
                    ErrorLogger.log("getTournamentDetails: isJoinable = false : match_found = true : no exit matching")
                    val msg: String = getString(R.string.can_t_join_tournament_msg)
                    openTournamentLobby(msg)
                    reportJoinError(TournamentType.CG)
                } else {
                    ErrorLogger.log("CG Tournament details, exit matching (isJoinable = false)")
                    toggleFallbackTimer(false)
                    setMatchMakingRetries(0)
                    exitMatching()
                }
            } catch (ignored: Exception) {
                ErrorLogger.logException(ignored)
            }
        }
    }

    /**
     * Same fetch and retry flow as the classic fetch, using the MTT endpoint and MTT error
     * reporting.
     */
    private fun fetchMttTournamentDetails(mtid: Long) {
        ErrorLogger.log("ActivityCountDownAndLobby:: get tournament details called")
        val subscriptionQueue = subscriptions
        val subscription: DisposableSingleObserver<MttTournament> = object : DisposableSingleObserver<MttTournament>() {
            override fun onError(e: Throwable) {
                if (e is IOException) {
                    fallbackRetries++
                } else {
                    ErrorLogger.logException(Exception(e))
                }

                if (fallbackRetries in 1..3) {
                    ErrorLogger.log("MTTTournament details, fallback timer (success false or tournament null)")
                    toggleFallbackTimer(true)
                } else {
                    val errorMsg = getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(10, errorMsg)
                    ErrorLogger.log("Error Joining MTTTournament: Can't join tournament now.")
                    reportJoinError(TournamentType.MTT)
                }
            }

            override fun onSuccess(ko: MttTournament) {
                runOnUiThread { handleMttTournament(ko) }
            }
        }

        TournamentApi
                .fetchMtt(mtid, Constants.GAME_NAME.LUDO.name)
                .subscribeOn(Schedulers.io())
                .subscribe(subscription)
        subscriptionQueue.add(subscription)
    }

    /**
     * offset is positive once the current time passes tournamentStartTime, and the cases are tried
     * in order. Example: offset 5000 with startCountDown 8 shows an 8-second countdown. When
     * joinable, a registered status moves to the table, a lobby status redirects after 30 s, and
     * otherwise it retries or redirects after 20 s. TABLE_NOT_ASSIGNED redirects after 30 s. The
     * last resort redirects after 10 s with notJoinableReason.
     */
    private fun handleMttTournament(vk: MttTournament?) {
        vk?.let { it ->
            try {
                val offset = TimeUtils.now() - it.tournamentStartTime
                val tournamentStatus = it.registrationStatus
                if(offset > 0 && it.startCountDown > 0) {
                    ErrorLogger.log("ActivityCountDownAndLobby:: MTT show countdown ${it.startCountDown}")
                    showCountdown(it.startCountDown)
                } else if (offset > 0 && it.isJoinable) {
                    if (tournamentStatus in ChallengeManager.registeredStatuses()) {
                        // Records the registration for this mttid before moving on, so other
                        // ChallengeManager checks can see it.
                        ChallengeManager.markRegistered(it.mttid, tournamentStatus)
                        ErrorLogger.log("ActivityCountDownAndLobby:: MTT Tournament details, move to playing screen")
                        val tourneyStr = gson.toJson(it)
                        moveToPlayingScreen(it, tourneyStr, TournamentType.MTT, it.mttid)
                    } else if (tournamentStatus in ChallengeManager.lobbyStatuses()) {
                        ErrorLogger.log("ActivityCountdownAndLobby:: MTT, back to lobby timer")
                        scheduleBackToLobby(30, "")
                    } else if (fallbackRetries in 1..3) {
                        ErrorLogger.log("ActivityCountdownAndLobby:: MTT Tournament details, fallback timer")
                        toggleFallbackTimer(true)
                    } else {
                        val errorMsg = getString(R.string.can_t_join_tournament_msg)
                        scheduleBackToLobby(20, errorMsg)
                        ErrorLogger.log("Error Joining Tournament: offset $offset msg --> Can't join tournament now.")
                        reportJoinError(TournamentType.MTT)
                    }
                } else if (it.registrationStatus == "TABLE_NOT_ASSIGNED") {
                    ErrorLogger.log("ActivityCountDownAndLobby:: MTT TNA so back to lobby timer")
                    scheduleBackToLobby(30, "")
                } else if (fallbackRetries in 1..3) {
                    ErrorLogger.log("MTT Tournament details, fallback timer (offset less than zero or not joinable)")
                    toggleFallbackTimer(true)
                } else {
                    val errorMsg = it.notJoinableReason?: getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(10, errorMsg)
                    ErrorLogger.log("ActivityCountDownAndLobby:: MTT, no case matched just wait for some time on countdown")
                    reportJoinError(TournamentType.MTT)
                }
            } catch (ignored: Exception) {
                ErrorLogger.logException(ignored)
            }
        }
    }

    /**
     * Same decision order as the MTT handler, using startTime, ltid and the CLASSIC type.
     */
    private fun handleClassicTournament(ko: ClassicTournament?) {
        ko?.let { it ->
            try {
                val offset = TimeUtils.now() - it.startTime
                val tournamentStatus = it.registrationStatus
                if(offset > 0 && it.startCountDown > 0) {
                    ErrorLogger.log("ActivityCountDownAndLobby:: show countdown ${it.startCountDown}")
                    showCountdown(it.startCountDown)
                } else if (offset > 0 && it.isJoinable) {
                    if (tournamentStatus in ChallengeManager.registeredStatuses()) {
                        ChallengeManager.markRegistered(it.ltid, tournamentStatus)
                        ErrorLogger.log("ActivityCountDownAndLobby:: Tournament details, move to playing screen")
                        val tourneyStr = gson.toJson(it)
                        moveToPlayingScreen(it, tourneyStr, TournamentType.CLASSIC, it.ltid)
                    } else if (tournamentStatus in ChallengeManager.lobbyStatuses()) {
                        ErrorLogger.log("ActivityCountdownAndLobby:: back to lobby timer")
                        scheduleBackToLobby(30, "")
                    } else if (fallbackRetries in 1..3) {
                        ErrorLogger.log("ActivityCountdownAndLobby:: Tournament details, fallback timer")
                        toggleFallbackTimer(true)
                    } else {
                        val errorMsg = getString(R.string.can_t_join_tournament_msg)
                        scheduleBackToLobby(20, errorMsg)
                        ErrorLogger.log("Error Joining Tournament: offset $offset msg --> Can't join tournament now.")
                        reportJoinError(TournamentType.CLASSIC)
                    }
                } else if (tournamentStatus == "TABLE_NOT_ASSIGNED") {
                    ErrorLogger.log("ActivityCountDownAndLobby:: TNA so back to lobby timer")
                    scheduleBackToLobby(30, "")
                } else if (fallbackRetries in 1..3) {
                    ErrorLogger.log("Tournament details, fallback timer (offset less than zero or not joinable)")
                    toggleFallbackTimer(true)
                } else {
                    val errorMsg = it.notJoinableReason?: getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(10, errorMsg)
                    ErrorLogger.log("ActivityCountDownAndLobby:: no case matched just wait for some time on countdown")
                    reportJoinError(TournamentType.CLASSIC)
                }
            } catch (ignored: Exception) {
                ErrorLogger.logException(ignored)
            }
        }
    }

    /**
     * When a gameplay screen is already running, this screen only closes instead of opening the
     * lobby. Otherwise the lobby opens with showRefundDialog set and the given message, which may
     * be empty or null.
     */
    private fun openTournamentLobby(msg: String?) {
        if (GamePlaySuperActivity.gameHandler != null || (sessionStore().gameplayClient != null && sessionStore().gameplayClient.isGameRunning())) {
            ErrorLogger.log("GamePlay running but this redirection got called...Closing Countdown screen")
            finishActivity()
            return
        }
        val intent = Intent(this, ActivityTournamentLobby::class.java)
        intent.putExtra("gameName", Constants.GAME_NAME.LUDO.toString())
        intent.putExtra("showRefundDialog", true)
        intent.putExtra("msg", msg)
        openActivity(intent, true)
    }

    /**
     * Shows a wait progress and logs EXIT_MATCHING with ltid, cgrid and the game name. The 2801
     * branch of handleMessage hides that progress.
     */
    private fun exitMatching() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("ltid", ltid)
            jsonObject.put("cgrid", cgrid)
            jsonObject.put("gameName", Constants.GAME_NAME.LUDO.name)
            showProgress(getString(R.string.please_wait))
            AnalyticsLogger.log(jsonObject, "EXIT_MATCHING")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Logs an exception type chosen by tournament type, and CLASSIC uses the generic join
     * exception.
     */
    private fun reportJoinError(type: TournamentType) {
        when (type) {
            TournamentType.CG -> ErrorLogger.logException(CGPException("CGPException"))
            TournamentType.MTT -> ErrorLogger.logException(MttTournamentException("MTT Tournament Join Exception"))
            else -> ErrorLogger.logException(TournamentJoinException("Tournament Join Exception"))
        }
    }

    /**
     * DISCONNECTED and WEAK or UNSTABLE show the signal banner with different icons and text, and
     * STABLE hides it. Any other state leaves the banner unchanged.
     */
    private fun showConnectivityState(connectivity: GameConnectivityManager.ConnectivityState) {
        try {
            val b = binding
            when (connectivity) {
                GameConnectivityManager.ConnectivityState.DISCONNECTED -> {
                    b.llSignals.visibility = View.VISIBLE
                    b.signalIcon.setImageDrawable(ResourceCompat.drawable(this, R.drawable.nosignal_icon_countdown))
                    b.signalText.text = getString(R.string.no_signal)
                }
                GameConnectivityManager.ConnectivityState.WEAK, GameConnectivityManager.ConnectivityState.UNSTABLE -> {
                    b.llSignals.visibility = View.VISIBLE
                    b.signalIcon.setImageDrawable(ResourceCompat.drawable(this, R.drawable.ic_singal_weak))
                    b.signalText.text = getString(R.string.weak_signal)
                }
                GameConnectivityManager.ConnectivityState.STABLE -> {
                    b.llSignals.visibility = View.GONE
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Removes the countdown finish listener so that reaching zero cannot restart the timer. It
     * then clears every detail observer added by the fetch methods, stops the fallback timer and
     * disposes a scheduled lobby redirect.
     */
    private fun cancelFallbacksInternal() {
        binding.countdown.setFinishedListener(null)
        subscriptions.clear()
        toggleFallbackTimer(false)
        if (backToLobbyDisposable?.isDisposed() == false) {
            backToLobbyDisposable?.dispose()
        }
    }
}
