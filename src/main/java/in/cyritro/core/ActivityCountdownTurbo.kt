/*
 * Runs the screen between joining a tournament and the gameplay screen: it counts down to a
 * classic or MTT start, or it runs CG matchmaking in repeating 30-second rounds with pulsing rings
 * and rotating placeholder opponents. Input comes from two sides. Socket messages arrive in
 * handleMessage. REST detail fetches run on the io scheduler and hand their results to the UI
 * thread, and the details handlers then choose between showing a countdown, connecting to the
 * game, polling again through the 6-second fallback timer, or a delayed return to the lobby.
 * moveToPlayingScreen makes sure the game config is loaded, opens or reuses the gameplay socket,
 * and launches gameplay once that socket authenticates. Several paths share retriesLeft,
 * matchingStatus, matchFoundShown and the ids, and the pending timer, API calls and lobby redirect
 * are torn down together by cancelPendingRequests or onDestroy.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.bros.block.R
import com.google.gson.JsonParser
import com.startapp.sdk.adsbase.StartAppAd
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
import unnamed.AnalyticsManager
import unnamed.AppUtils
import unnamed.BaseResponse
import unnamed.CgMatchResponse
import unnamed.CgTournament
import unnamed.ClassicTournament
import unnamed.ConfirmDialog
import unnamed.CountdownBinding
import unnamed.DeviceUtils
import unnamed.ErrorLogger
import unnamed.GameConfigManager
import unnamed.GameManager
import unnamed.GamePlayDetails
import unnamed.GameSocketListener
import unnamed.GameStartedResponse
import unnamed.GameTimerUtils
import unnamed.ImageLoader2
import unnamed.MainExecutor
import unnamed.MatchFoundResponse
import unnamed.MttTournament
import unnamed.Player
import unnamed.AnalyticsLogger
import unnamed.SoundPlayer
import unnamed.ToastUtils
import unnamed.TournamentApi
import unnamed.TournamentJoinStatus
import unnamed.UiUtils
import unnamed.UserPreferences
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.getGamePlayIntent
import unnamed.gson
import io.reactivex.rxjava3.disposables.Disposable
import unnamed.toGameName
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.core.Completable

/**
 * Open so a subclass can change game; the activity is also its own click listener, acting only on
 * views whose id is closeBtn.
 */
open class ActivityCountdownTurbo : CountdownSuperActivity<CountdownBinding>(),
    View.OnClickListener {
    /** The game this countdown joins: Turbo here, Ninja in ActivityCountdownNinja. */
    open val game = Constants.GAME_NAME.TURBO
    /**
     * The three pulsing ring animators of the two-player matching view, or null when none run;
     * stopMatchingAnimation cancels and clears it.
     */
    var animatorSet: AnimatorSet? = null
    /**
     * Timer of the current matchmaking round. Its onFinish starts the next round, so showMatching
     * cancels any earlier one first to keep a single chain of rounds.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * Pending one-shot refetch timer. While it is non-null, further setFallbackTimerActive(true)
     * calls do nothing, so the wait is never pushed back.
     */
    private var fallbackTimer: Timer? = null
    private var ltid: Long = 0
    /**
     * Stays -1 when the intent has no mttid. Any other value sends fetchTournamentDetails to the
     * MTT endpoint.
     */
    private var mttId: Long = 0
    /**
     * Matchmaking id, taken from the intent or from a successful 2805 payload and reset to 0 after
     * a successful exit. A value of 0 or less makes fetchCgTournamentDetails push an error event.
     */
    private var cgrid: Long = 0
    /**
     * Used to test whether the game socket already belongs to this tournament: mttId when present,
     * else ltid, later replaced by the id in a game-started payload.
     */
    private var tournamentId: Long? = null
    private val imageLoader: ImageLoader2 = ImageLoader2.init()
    /**
     * Refetch budget for the fallback cycle. Each timer firing spends one while the value is in
     * 1..3, and at 0 the next details result takes the give-up branch. Example: 3 → 2 → 1 → 0
     * after three firings, then the handler redirects or exits. Refilled to 3 on restart, on
     * cancel, on match found and when the round timer is stopped.
     */
    private var retriesLeft = 3
    /**
     * Read from the np extra. A value of 4 switches showMatching to the four-seat layout, and any
     * other value hides group3 and group4.
     */
    private var numPlayers = 2
    /**
     * Chooses which details endpoint the fallback timer calls: classic or MTT in COUNTDOWN, CG in
     * MATCHING. In MATCHING it also types a non-MTT game-started event as CG.
     */
    private var screenType =
        ScreenType.COUNTDOWN
    /**
     * Set by onStop when a search was running. onResume then shows the resume dialog, and a
     * successful exit while it is set is reported as a CG join failure instead of backing out.
     */
    var matchingInterrupted = false
    /**
     * Built once and reused, so repeated resumes never stack dialogs.
     */
    private var resumeDialog: ConfirmDialog? = null
    /**
     * STARTED while searching. onStop moves it to PAUSED, a successful exit to QUIT (which blocks
     * later CG detail fetches), and authentication or a found match to STOPPED.
     */
    private var matchingStatus =
        MatchingStatus.STOPPED
    /**
     * Kept so that onResume can call onAuthenticated again when the socket is already connected.
     */
    private var gameplaySocket: GameSocketListener? = null
    /**
     * Pending delayed redirect. scheduleBackToLobby only sets it while it is null, and disposing
     * it does not null it, so only the first schedule in the activity's life ever takes effect.
     */
    private var backToLobbyDisposable: Disposable? = null
    /**
     * Length of one matchmaking round in ms. The progress formula in onTick divides by 30 and so
     * depends on this being 30 seconds.
     */
    val matchTimeout: Long = 30000L
    /**
     * Rounds still allowed. showMatching spends one per round and sends exit matching at 0. It is
     * refreshed from the game config whenever matching starts.
     */
    var matchMakingRetries = 20
    /**
     * Makes the match-found animation play once. Later match-found calls go straight to the
     * playing screen, and the round timer cancels itself once this is set.
     */
    var matchFoundShown = false

    override fun inflateBinding(inflater: LayoutInflater): CountdownBinding {
        return CountdownBinding.inflate(inflater)
    }

    /**
     * Makes one ring pulse forever on a 1-second cycle. The start delays from showMatching (1500,
     * 800 and 0 ms) stagger the three rings.
     */
    fun configureAnimator(
        animator: ObjectAnimator,
        interpolator: LinearInterpolator,
        startDelay: Int
    ) {
        animator.interpolator = interpolator
        animator.duration = 1000
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.startDelay = startDelay.toLong()
    }

    /**
     * Restarts polling with a full budget. It cancels first because setFallbackTimerActive(true)
     * does nothing while a timer is pending. Nothing happens once the activity is finishing or
     * destroyed.
     */
    private fun restartFallback() {
        if (!isFinishing && !isDestroyed) {
            retriesLeft = 3
            setFallbackTimerActive(false)
            setFallbackTimerActive(true)
        }
    }

    // While retries are left, the timer fetches the tournament details again after 6 seconds
    fun setFallbackTimerActive(active: Boolean) {
        if (active) {
            ErrorLogger.log("Fallback timer start on Countdown")
            // Only one timer may be pending. Its task fires once after 6000 ms on the Timer's own
            // thread.
            if (fallbackTimer == null) {
                val timer = Timer()
                fallbackTimer = timer
                fallbackTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        // Releases the timer after its single run and clears the field so the next
                        // activation can schedule again.
                        timer.cancel()
                        fallbackTimer = null
                        // Spends one retry and refetches. Outside 1..3 it only refills the budget
                        // and fetches nothing.
                        if (retriesLeft in 1..3) {
                            retriesLeft--
                            ErrorLogger.log("Joining Tournament: retriesLeft $retriesLeft status --> fetching tournament details")
                            if (screenType == ScreenType.COUNTDOWN) {
                                fetchTournamentDetails(ltid, mttId)
                            } else {
                                fetchCgTournamentDetails()
                            }
                        } else {
                            retriesLeft = 3
                        }
                    }
                }, 6000L)
            }
        } else {
            // Stopping also refills the budget to 3, so every later cycle starts with three tries.
            if (fallbackTimer != null) {
                try {
                    retriesLeft = 3
                    fallbackTimer?.purge()
                    fallbackTimer?.cancel()
                    fallbackTimer = null
                } catch (ce: Exception) {
                    ErrorLogger.logCrash(ce)
                }
            }
        }
    }

    /**
     * Shows a visual countdown of t seconds. When it ends, the progress bar appears and polling
     * starts, so the screen waits for a game-started event or a details result. Example: the
     * default path passes t = 10.
     */
    fun startCountdown(t: Int) {
        val binding: CountdownBinding = binding()
        binding.countdownLayout.visibility = View.VISIBLE
        binding.countdownView.setTimerColor(ContextCompat.getColor(this, R.color.white))
        binding.countdownView.setCountNStart(this, t)
        binding.countdownView.setFinishedListener { showProgressAndFallback(binding) }
    }

    /**
     * Stops everything that could still refetch or redirect: the countdown's finish hook,
     * in-flight API calls held in the composite disposable, the fallback timer and the delayed
     * lobby redirect. It is reached through cancelFallbacks just before a fresh gameplay
     * connection.
     */
    private fun cancelPendingRequests() {
        binding().countdownView.setFinishedListener(null)
        getCompositeDisposable().clear()
        setFallbackTimerActive(false)
        if (backToLobbyDisposable?.isDisposed == false) {
            backToLobbyDisposable?.dispose()
        }
    }

    private fun showProgressAndFallback(binding: CountdownBinding) {
        binding.progressBar.visibility = View.VISIBLE
        setFallbackTimerActive(true)
    }

    /**
     * Goes to the lobby, with the refund dialog flag and msg, only when no gameplay screen is
     * running and the game client is absent or not running a game. Otherwise it only closes this
     * screen, so a late redirect never opens the lobby over a started game.
     */
    fun redirectToLobby(msg: String) {
        if (GamePlaySuperActivity.runningInstance == null && (getSocketManager().gameClient == null || !getSocketManager().gameClient.isGameRunning())) {
            val intent = Intent(this, ActivityTournamentLobby::class.java)
            intent.putExtra("gameName", game.toString())
            intent.putExtra("showRefundDialog", true)
            intent.putExtra("msg", msg)
            launchActivity(intent, true)
        } else {
            ErrorLogger.log("GamePlay running but this redirection got called...Closing Countdown screen")
            closeScreen()
        }
    }

    /**
     * STABLE hides the signal banner, UNSTABLE and WEAK share the weak icon and text, and
     * DISCONNECTED shows no-signal. Any other state leaves the banner as it is.
     */
    fun updateConnectivityIndicator(state: GameConnectivityManager.ConnectivityState) {
        try {
            val binding: CountdownBinding = binding()
            when (state) {
                GameConnectivityManager.ConnectivityState.STABLE -> binding.llSignals.visibility =
                    View.GONE
                GameConnectivityManager.ConnectivityState.UNSTABLE, GameConnectivityManager.ConnectivityState.WEAK -> {
                    binding.llSignals.visibility = View.VISIBLE
                    binding.ivSignal.setImageDrawable(UiUtils.getDrawableCompat(this, R.drawable.ic_singal_weak))
                    binding.tvSignal.text = getString(R.string.weak_signal)
                }
                GameConnectivityManager.ConnectivityState.DISCONNECTED -> {
                    binding.llSignals.visibility = View.VISIBLE
                    binding.ivSignal.setImageDrawable(UiUtils.getDrawableCompat(this, R.drawable.nosignal_icon_countdown))
                    binding.tvSignal.text = getString(R.string.no_signal)
                }
                else -> {}
            }
        } catch (ce: Exception) {
            ErrorLogger.logCrash(ce)
        }
    }

    /**
     * Handles messages the base class did not consume, switching on msg.what, with msg.obj
     * carrying JSON text. It returns false even after handling one, and parse failures in most
     * branches are caught and logged.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (super.handleMessage(msg)) return true
        when (msg.what) {
            // The payload's message field is shown in the loader, and 71 hides the loader.
            70 -> try {
                val notifyObject =
                    JSONObject(msg.obj.toString())
                val message: String = notifyObject.optString("message")
                showLoader(message)
            } catch (e: Exception) {
                ErrorLogger.logCrash(e)
            }
            71 -> hideLoader()
            // A success flag resumes with fetchTournamentDetails. A failure, logged as missing
            // game configs, toasts the server error and closes the screen. A null obj is ignored.
            1073 -> {
                hideLoader()
                try {
                    if (msg.obj != null) {
                        val `object` =
                            JsonParser.parseString(msg.obj.toString()).asJsonObject
                        if (`object`.get("success").asBoolean) {
                            fetchTournamentDetails(ltid, mttId)
                        } else {
                            ErrorLogger.logCrash(Exception("ActivityCountdownTurbo - Finishing due to no GameConfigs"))
                            ToastUtils.showToast(
                                this@ActivityCountdownTurbo,
                                `object`.get("error").asString
                            )
                            closeScreen()
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logCrash(e)
                }
            }
            // The data object carries gameName and timer. A blank name is only logged, another
            // game's name closes this screen, and this game's name starts the countdown for timer
            // seconds.
            2717 -> {
                try {
                    val `object` =
                        JSONObject(msg.obj.toString()).getJSONObject("data")
                    val gameName: String = `object`.optString("gameName")
                    if (gameName.isBlank()) {
                        ErrorLogger.logCrash(Exception("Game name missing in tournament_started"))
                    } else if (gameName != game.name) {
                        ErrorLogger.log("Finishing Countdown because of incorrect gameName")
                        closeScreen()
                    } else {
                        startCountdown(`object`.getInt("timer"))
                    }
                } catch (ce: Exception) {
                    ErrorLogger.logCrash(ce)
                }
            }
            // Both codes share the parsing, and 2798 marks the MTT variant, which makes
            // handleGameStarted take mttid instead of ltid.
            2718, 2798 -> try {
                val isMtt = msg.what == 2798
                ErrorLogger.log(if (isMtt) "MttGameStarted received" else "GameStarted received")
                val o = msg.obj.toString()
                val response: GameStartedResponse? =
                    gson.fromJson(o, GameStartedResponse::class.java)
                handleGameStarted(response, isMtt)
            } catch (e: Exception) {
                ErrorLogger.logCrash(e)
            }
            // Acts only on TABLE_NOT_ASSIGNED, redirecting at once with the server's message.
            // Other statuses are ignored.
            2720 -> {
                val responseData: TournamentJoinStatus =
                    gson.fromJson(
                        msg.obj.toString(), TournamentJoinStatus::class.java
                    )
                if (responseData.data != null && responseData.data.status == "TABLE_NOT_ASSIGNED") {
                    val msgTNA: String = responseData.data.message
                    redirectToLobby(msgTNA)
                }
            }
            // status must be the exact name of a ConnectivityState constant, because valueOf
            // throws otherwise and the update is skipped.
            2770 -> try {
                val statusObj =
                    JSONObject(msg.obj.toString())
                val status: String = statusObj.getString("status")
                updateConnectivityIndicator(GameConnectivityManager.ConnectivityState.valueOf(status))
            } catch (e: Exception) {
                ErrorLogger.logCrash(e)
            }
            // On success handleMatchFound runs with the players but without tournament details, so
            // the animation end moves nowhere by itself. The fallback poll started there fetches
            // CG details, and their matchFound branch brings the tournament into a second
            // handleMatchFound call, which connects directly.
            2803 -> try {
                val responseObj =
                    JSONObject(msg.obj.toString()).getJSONObject("response")
                val matchFoundData: MatchFoundResponse = gson.fromJson(
                    responseObj.toString(),
                    MatchFoundResponse::class.java
                )
                if (matchFoundData.isSuccess()) {
                    ErrorLogger.log("MATCH_FOUND: socket event")
                    handleMatchFound(matchFoundData.getPi(), null)
                }
            } catch (e: Exception) {
                ErrorLogger.logCrash(e)
            }
            // Exit-matching result. On success matching becomes QUIT and cgrid is cleared. An
            // exhausted round budget then sends the user to the lobby with the can't-join message,
            // a user-confirmed exit calls onBackPressed (which now finishes unless a match was
            // shown), and an exit made while backgrounded is reported as a CG join failure.
            2801 -> {
                hideLoader()
                try {
                    val message = msg.obj.toString()
                    val data: BaseResponse = gson.fromJson(
                        message,
                        BaseResponse::class.java
                    )
                    if (data.isSuccess()) {
                        matchingStatus = MatchingStatus.QUIT
                        cgrid = 0
                        if (matchMakingRetries <= 0) {
                            redirectToLobby(getString(R.string.can_t_join_tournament_msg))
                        } else if (!matchingInterrupted) {
                            onBackPressed()
                        } else {
                            ErrorLogger.log("Exit matching success, user backed-out without confirmation")
                            reportJoinFailure(TournamentType.CG)
                        }
                    } else if (!data.error.isNullOrEmpty()) {
                        ErrorLogger.log(data.error)
                        reportJoinFailure(TournamentType.CG)
                        ToastUtils.showToast(this@ActivityCountdownTurbo, data.error, 0)
                    } else {
                        ErrorLogger.log(data.error)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logCrash(e)
                }
            }
            // On success the new cgrid is stored, the round budget is refreshed from the config,
            // the interruption flag is cleared and a new matching round starts. A failure with an
            // error text toasts it and backs out.
            2805 -> {
                hideLoader()
                try {
                    val responseObj = JsonParser.parseString(msg.obj.toString()).asJsonObject
                    if (responseObj != null && responseObj.has("success") && responseObj.get("success")
                            .asBoolean
                    ) {
                        val data: CgMatchResponse.Data? = gson.fromJson(
                            responseObj,
                            CgMatchResponse.Data::class.java
                        )
                        // success inside the parsed Data is checked again. A Data with success
                        // false and no error text changes nothing.
                        if (data != null && data.success) {
                            AnalyticsLogger.send(JSONObject(), "GET_USER_DETAILS")
                            cgrid = data.cgrid
                            matchingStatus = MatchingStatus.STARTED
                            matchMakingRetries = getGameConfig()?.matchMakingRetries ?: matchMakingRetries
                            matchingInterrupted = false
                            showMatching(numPlayers)
                        } else if (data?.error != null) {
                            if (data.error.length > 0) {
                                ToastUtils.showToast(
                                    this@ActivityCountdownTurbo,
                                    data.error,
                                    0
                                )
                                onBackPressed()
                            }
                        }
                    } else {
                        // An outer success flag that is missing or false toasts the error field
                        // and backs out.
                        if (responseObj != null) {
                            ToastUtils.showToast(
                                this@ActivityCountdownTurbo,
                                responseObj.get("error").asString, 0
                            )
                        }
                        onBackPressed()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logCrash(e)
                }
            }
        }
        return false
    }

    /**
     * Chooses the next CG step from a details poll. If the tournament is joinable and in a
     * playable status, it either plays match found or connects directly. If it is joinable but not
     * yet playable, it polls again while budget lasts and otherwise stops polling. If it is not
     * joinable after a match was shown, it goes to the lobby. If it is not joinable before that,
     * it zeroes the round budget and sends exit matching, and the later successful exit result
     * then redirects to the lobby because matchMakingRetries is 0. A null tournament is ignored.
     */
    fun handleCgTournamentDetails(tournament: CgTournament?) {
        if (tournament == null) {
            return
        }
        try {
            if (tournament.isJoinable) {
                if (tournament.registrationStatus in GameTimerUtils.playableStatuses()) {
                    if (tournament.matchFound) {
                        ErrorLogger.log("CG Tournament details, MATCH FOUND")
                        handleMatchFound(tournament.pi, tournament)
                    } else {
                        ErrorLogger.log("CG Tournament details, MOVE TO PLAYING SCREEN ")
                        moveToPlayingScreen(
                            tournament,
                            gson.toJson(tournament),
                            TournamentType.CG,
                            ltid
                        )
                    }
                } else if (retriesLeft in 1..3) {
                    ErrorLogger.log("CG Tournament details, start fallback timer, retriesLeft $retriesLeft")
                    setFallbackTimerActive(true)
                } else {
                    ErrorLogger.log("CG Tournament details, stop fallback timer, retriesLeft $retriesLeft")
                    setFallbackTimerActive(false)
                }
            } else if (matchFoundShown) {
                ErrorLogger.log("getTournamentDetails: isJoinable = false : match_found = true : no exit matching")
                redirectToLobby(getString(R.string.can_t_join_tournament_msg))
                reportJoinFailure(TournamentType.CG)
            } else {
                ErrorLogger.log("CG Tournament details, exit matching (isJoinable = false)")
                setFallbackTimerActive(false)
                matchMakingRetries = 0
                sendExitMatching()
            }
        } catch (e: Exception) {
            ErrorLogger.logCrash(e)
        }
    }

    /**
     * offset is server time minus start time, so a positive value means the start has passed; for
     * example a start 5,000 ms ago gives 5000. Branches in order: started with a countdown still
     * set shows it. Started and joinable connects when the status is playable (saving the status
     * first), waits 30 s and returns to the lobby for a lobby status, and otherwise polls or gives
     * up after 20 s. TABLE_NOT_ASSIGNED returns to the lobby after 30 s. Anything else polls or
     * gives up after 10 s. A null tournament is ignored.
     */
    fun handleMttTournamentDetails(data: MttTournament?) {
        if (data == null) {
            return
        }
        try {
            val offsetInMillis: Long = AppUtils.getServerTime() - data.tournamentStartTime
            val status: String = data.registrationStatus
            if (offsetInMillis > 0 && data.startCountDown > 0) {
                ErrorLogger.log("ActivityCountdownTurbo:: MTT show countdown " + data.startCountDown)
                startCountdown(data.startCountDown)
            } else if (offsetInMillis > 0 && data.isJoinable) {
                if (status in GameTimerUtils.playableStatuses()) {
                    // Stores the status against mttid before connecting.
                    GameTimerUtils.saveRegistrationStatus(data.mttid, status)
                    ErrorLogger.log("ActivityCountdownTurbo:: MTT Tournament details, move to playing screen")
                    moveToPlayingScreen(
                        data,
                        gson.toJson(data),
                        TournamentType.MTT,
                        data.mttid
                    )
                } else if (status in GameTimerUtils.lobbyStatuses()) {
                    ErrorLogger.log("ActivityCountdownTurbo:: MTT, back to lobby timer")
                    // Empty message, and only the first scheduled redirect counts.
                    scheduleBackToLobby(30, "")
                } else if (retriesLeft in 1..3) {
                    ErrorLogger.log("ActivityCountdownTurbo:: MTT Tournament details, fallback timer")
                    setFallbackTimerActive(true)
                } else {
                    // Budget spent: a redirect after 20 s with the can't-join text, plus a
                    // reported MTT failure.
                    val msgError: String = getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(20, msgError)
                    ErrorLogger.log("Error Joining Tournament: offset $offsetInMillis msg --> Can't join tournament now.")
                    reportJoinFailure(TournamentType.MTT)
                }
            } else if (data.registrationStatus == "TABLE_NOT_ASSIGNED") {
                ErrorLogger.log("ActivityCountdownTurbo:: MTT TNA so back to lobby timer")
                scheduleBackToLobby(30, "")
            } else {
                if (retriesLeft in 1..3) {
                    ErrorLogger.log("MTT Tournament details, fallback timer (offset less than zero or not joinable)")
                    setFallbackTimerActive(true)
                } else {
                    // The server's notJoinableReason is preferred when present.
                    val msgError: String =
                        data.notJoinableReason ?: getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(10, msgError)
                    ErrorLogger.log("ActivityCountdownTurbo:: MTT, no case matched just wait for some time on countdown")
                    reportJoinFailure(TournamentType.MTT)
                }
            }
        } catch (ce: Exception) {
            ErrorLogger.logCrash(ce)
        }
    }

    /**
     * Same branch order and delays (30, 20 and 10 s) as handleMttTournamentDetails, but keyed by
     * ltid and startTime and reported as CLASSIC failures.
     */
    fun handleTournamentDetails(data: ClassicTournament?) {
        if (data == null) {
            return
        }
        try {
            val offsetInMillis: Long = AppUtils.getServerTime() - data.startTime
            val status: String = data.registrationStatus
            if (offsetInMillis > 0 && data.startCountDown > 0) {
                ErrorLogger.log("ActivityCountdownTurbo:: show countdown " + data.startCountDown)
                startCountdown(data.startCountDown)
            } else if (offsetInMillis > 0 && data.isJoinable) {
                if (status in GameTimerUtils.playableStatuses()) {
                    GameTimerUtils.saveRegistrationStatus(data.ltid, status)
                    ErrorLogger.log("ActivityCountdownTurbo:: Tournament details, move to playing screen")
                    moveToPlayingScreen(
                        data,
                        gson.toJson(data),
                        TournamentType.CLASSIC,
                        data.ltid
                    )
                } else if (status in GameTimerUtils.lobbyStatuses()) {
                    ErrorLogger.log("ActivityCountdownTurbo:: back to lobby timer")
                    scheduleBackToLobby(30, "")
                } else if (retriesLeft in 1..3) {
                    ErrorLogger.log("ActivityCountdownTurbo:: Tournament details, fallback timer")
                    setFallbackTimerActive(true)
                } else {
                    val msgError: String = getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(20, msgError)
                    ErrorLogger.log("Error Joining Tournament: offset $offsetInMillis msg --> Can't join tournament now.")
                    reportJoinFailure(TournamentType.CLASSIC)
                }
            } else if (status == "TABLE_NOT_ASSIGNED") {
                ErrorLogger.log("ActivityCountdownTurbo:: TNA so back to lobby timer")
                scheduleBackToLobby(30, "")
            } else {
                if (retriesLeft in 1..3) {
                    ErrorLogger.log("Tournament details, fallback timer (offset less than zero or not joinable)")
                    setFallbackTimerActive(true)
                } else {
                    val msgError: String =
                        data.notJoinableReason ?: getString(R.string.can_t_join_tournament_msg)
                    scheduleBackToLobby(10, msgError)
                    ErrorLogger.log("ActivityCountdownTurbo:: no case matched just wait for some time on countdown")
                    reportJoinFailure(TournamentType.CLASSIC)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logCrash(e)
        }
    }

    /**
     * Ignored unless flag is set. The type is MTT for the 2798 event, CG while in matching mode,
     * and CLASSIC otherwise, and it selects the join event name put into the gameplay intent.
     */
    fun handleGameStarted(response: GameStartedResponse?, isMtt: Boolean) {
        if (response != null && response.flag) {
            val data = response.data
            tournamentId = if (!isMtt) data.ltid else data.mttid
            val type = if (isMtt) {
                TournamentType.MTT
            } else if (screenType == ScreenType.MATCHING) {
                TournamentType.CG
            } else {
                TournamentType.CLASSIC
            }
            moveToPlayingScreen(response, gson.toJson(response.data), type, tournamentId)
        }
    }

    /**
     * Switches the screen to CG matchmaking from the intent extras (ltid, cgrid, and np defaulting
     * to 2), refreshes the round budget and starts the first round. The getTournamentDetails extra
     * also triggers an immediate CG details poll.
     */
    fun startMatchmakingFromIntent() {
        ltid = intent.getLongExtra("ltid", 0L)
        cgrid = intent.getLongExtra("cgrid", 0L)
        numPlayers = intent.getIntExtra("np", 2)
        matchMakingRetries = getGameConfig()?.matchMakingRetries ?: matchMakingRetries
        screenType = ScreenType.MATCHING
        matchingStatus = MatchingStatus.STARTED
        ErrorLogger.log("onCreate: ltid --> $ltid cgrid --> $cgrid")
        if (intent.hasExtra("getTournamentDetails")) {
            fetchCgTournamentDetails()
        }
        showMatching(numPlayers)
        binding().mainLayout.setBackgroundColor(UiUtils.getColorCompat(this, R.color.theme_bg))
    }

    /**
     * Opens or reuses the gameplay socket for tId and launches gameplay once it authenticates.
     * There are three cases: already connected calls onAuthenticated directly, still connecting to
     * this tournament only swaps the listener, and otherwise a new client is created, fallbacks
     * are cancelled and it connects. The work is synchronized on the activity, so concurrent calls
     * never both create a client.
     */
    private fun connectAndMoveToPlayingScreen(
        body: GamePlayDetails?,
        data: String,
        type: TournamentType,
        tId: Long?
    ) {
        if (body == null) {
            return
        }
        try {
            synchronized(this) {
                val url: String? = body.gamePlaySocketUrl
                // An empty url is logged and the method returns before cancelFallbacks, so pending
                // polls and redirects stay active.
                if (TextUtils.isEmpty(url)) {
                    ErrorLogger.logCrash(Exception("ActivityCountdown::MovingToPlayingScreen::Gameplay url empty"))
                    return
                }
                ErrorLogger.log("Turbo Gameplay client url = $url")
                gameplaySocket = object : GameSocketListener {
                    override fun onConnected() {
                        ErrorLogger.log("Connection established in Countdown Screen")
                    }

                    override fun onConnectFailed() {
                        ErrorLogger.log("Connection Failed in Countdown Screen")
                    }

                    // Launches only while the activity is alive. The intent carries the socket
                    // url, the serialized details as data, and the join event name chosen by type.
                    // This can run more than once, because onResume replays it while the socket is
                    // connected.
                    override fun onAuthenticated() {
                        ErrorLogger.log("Connection Authenticated in Countdown Screen")
                        if (lifecycle.currentState
                                .isAtLeast(Lifecycle.State.CREATED) && DeviceUtils.isActivityAlive(this@ActivityCountdownTurbo)
                        ) {
                            ErrorLogger.log("Connection Authenticated:: playing screen intent called")
                            matchingStatus = MatchingStatus.STOPPED
                            stopMatchingAnimation()
                            val intent: Intent = getGamePlayIntent(
                                this@ActivityCountdownTurbo,
                                body.gameName
                            )
                            intent.putExtra("_ip", false)
                            intent.putExtra("gameServerUrl", url)
                            val event: String = when (type) {
                                TournamentType.MTT -> "JOIN_MT_TOURNAMENT_TABLE"
                                TournamentType.CG -> "JOIN_CG_TOURNAMENT_TABLE"
                                else -> "JOIN_TOURNAMENT_TABLE"
                            }
                            intent.putExtra("en", event)
                            intent.putExtra("data", data)
                            intent.putExtra("isOnline", true)
                            launchActivity(intent, true)
                        }
                    }
                }
                // Checks the connected case before the connecting case, so an authenticated socket
                // is never given a second connect.
                if (GameManager.isSocketConnected(tId)) {
                    ErrorLogger.log("Countdown::MoveToPlayingScreen Socket already connected")
                    if (gameplaySocket != null) {
                        ErrorLogger.log("Countdown::MoveToPlayingScreen invoking authenticated")
                        gameplaySocket?.onAuthenticated()
                    }
                } else if (isSocketConnectedTo(tId)) {
                    ErrorLogger.log("Socket already connecting, only updating handler")
                    getSocketManager().gameClient
                        .setListener(gameplaySocket)
                } else {
                    getSocketManager().createGameClient(url, tId)
                    // -1 means no ng_idx to set, and an empty ng_ipx is skipped the same way.
                    if (body.ng_idx != -1) {
                        getSocketManager()
                            .gameClient.ngIdx = body.ng_idx
                    }
                    if (!TextUtils.isEmpty(body.ng_ipx)) {
                        getSocketManager()
                            .gameClient.ngIpx = body.ng_ipx
                    }
                    getSocketManager().gameClient.setListener(gameplaySocket)
                    cancelFallbacks()
                    getSocketManager().gameClient.connect(resources.getString(R.string.gp_connecting))
                }
            }
        } catch (ce: Exception) {
            ErrorLogger.logCrash(ce)
        }
    }

    /**
     * This no-argument override does not touch the visual countdown. It only restarts the fallback
     * cycle on the main executor.
     */
    override fun startCountdown() {
        MainExecutor.getExecutor().execute { restartFallback() }
    }

    /**
     * Routes the intent to one mode, checked in this order. Missing game config starts a config
     * fetch and stops. gameStarted enters matchmaking when cgrid > 0 and otherwise fetches
     * details, and a payload without data or flag shows an error. np starts CG matchmaking, plus
     * an init analytics event on first launch only. getTournamentDetails fetches details.
     * timestamp counts down to that time. Anything else counts down 10 seconds.
     */
    fun handleIntent(intent: Intent, newIntent: Boolean = false) {
        mttId = intent.getLongExtra("mttid", -1L)
        ltid = intent.getLongExtra("ltid", 0L)
        // An mttid of -1 means there is no MTT, so ltid identifies the tournament.
        tournamentId = if (mttId != -1L) mttId else ltid
        if (!GameConfigManager.hasConfig(game)) {
            val msg: String =
                getString(R.string.fetching_game_config)
            showLoader(msg)
            GameConfigManager.fetchConfig(game)
            return
        }
        if (intent.hasExtra("gameStarted")) {
            cgrid = intent.getLongExtra("cgrid", 0L)
            val o: String? = intent.getStringExtra("gameStarted")
            val response: GameStartedResponse? =
                gson.fromJson(o, GameStartedResponse::class.java)
            if (response?.data != null && response.flag) {
                if (cgrid > 0L) {
                    startMatchmakingFromIntent()
                } else {
                    binding().progressBar.visibility = View.VISIBLE
                    fetchTournamentDetails(ltid, mttId)
                }
            } else {
                showGameStartedError()
            }
        } else if (intent.hasExtra("np")) {
            startMatchmakingFromIntent()
            val winnings: Int = intent.getIntExtra("entry_fee", -1)
            val name: String? = intent.getStringExtra("name")
            if (!newIntent) {
                val map = mapOf(
                    "uid" to UserPreferences.getUid(),
                    "packageName" to "in.ludo.supremegold",
                    "date" to AppUtils.getServerTime(),
                    "ltid" to ltid,
                    "cgrid" to cgrid,
                    "entry_fee" to winnings,
                    "name" to name
                )
                AnalyticsManager.getInstance().getTracker(applicationContext)
                    .pushEvent("EVENT_CGP_MM_INIT", map)
            }
        } else if (intent.hasExtra("getTournamentDetails")) {
            fetchTournamentDetails(ltid, mttId)
        } else if (intent.hasExtra("timestamp")) {
            // Seconds until timestamp, floored at 0. Example: a timestamp 12,500 ms ahead of
            // server time gives 12, and one already past gives 0.
            startCountdown(((intent.getLongExtra("timestamp", AppUtils.getServerTime()) - AppUtils.getServerTime()) / 1000).toInt().coerceAtLeast(0))
        } else {
            startCountdown(10)
        }
    }

    /**
     * True only when the current game client belongs to this tournament and its socket is still
     * connecting. A null id never matches.
     */
    private fun isSocketConnectedTo(newTournamentId: Long?): Boolean {
        return newTournamentId != null && getSocketManager().gameClient != null &&
                getSocketManager().gameClient.tournamentId != null &&
                getSocketManager().gameClient.socket != null &&
                getSocketManager().gameClient.tournamentId == newTournamentId &&
                getSocketManager().gameClient.socket.isConnecting()
    }

    /**
     * Stops searching, refills the retry budget and starts a poll as a safety net, then fills the
     * opponent slots and plays the match-found animation once. A repeat call skips the animation
     * and, when it has details, connects straight away.
     */
    fun handleMatchFound(
        players: ArrayList<Player>?,
        tournament: ClassicTournament?
    ) {
        matchingStatus = MatchingStatus.STOPPED
        stopMatchingAnimation()
        retriesLeft = 3
        setFallbackTimerActive(true)
        val binding: CountdownBinding = binding()
        if (matchFoundShown) {
            ErrorLogger.log("Match-found animation already shown, dropping animation")
            if (tournament != null) {
                moveToPlayingScreen(
                    tournament,
                    gson.toJson(tournament),
                    TournamentType.CG,
                    ltid
                )
            }
            return
        } else {
            matchFoundShown = true
        }
        val application: ZupeeApplication = applicationContext as ZupeeApplication
        val userId: String? = application.userSession?.userDetail?.uid
        var count = 0
        // Opponents fill slots 1 to 3 in list order, and any beyond three are dropped. With no
        // known uid, every player takes a slot, the user included.
        for (player in players ?: emptyList<Player>()) {
            // players also contains the current user
            if (userId == null || player.uid != userId) {
                count++

                // Get player image url
                val imageUrl: String =
                    DeviceUtils.getProfileImageUrl(player.ppv1, player.pp)

                // Show name and image in each ImageView
                when (count) {
                    1 -> {
                        binding.matching.tvOpponent1.text = player.un
                        imageLoader.load(this, imageUrl, binding.matching.ivOpponent1, null)
                    }

                    2 -> {
                        binding.matching.tvOpponent2.text = player.un
                        imageLoader.load(this, imageUrl, binding.matching.ivOpponent2, null)
                    }

                    3 -> {
                        binding.matching.tvOpponent3.text = player.un
                        imageLoader.load(this, imageUrl, binding.matching.ivOpponent3, null)
                    }
                }
            }
        }
        try {
            ErrorLogger.log("Start match found animation")
            // The listener connects when the animation ends, but only if tournament details were
            // passed in.
            binding.matching.lottieMatchFound.addAnimatorListener(
                MatchFoundListener(
                    tournament,
                    this
                )
            )
            binding.matching.lottieMatchFound.playAnimation()
        } catch (e: Exception) {
            ErrorLogger.logCrash(e)
        }
    }

    /**
     * Resolves the game from the details and connects only once that game's config is present,
     * fetching it first when needed and connecting in the callback. An unrecognized gameName is
     * logged and nothing else happens.
     */
    private fun moveToPlayingScreen(
        body: GamePlayDetails?,
        data: String,
        type: TournamentType,
        tId: Long?
    ) {
        val gameName: Constants.GAME_NAME? = body?.gameName?.let { toGameName(it) }

        if (gameName == null) {
            ErrorLogger.logCrash(Exception("Dashboard::moveToPlayingScreen::Unable to evaluate proper game name from ${body?.gameName}"))
            return
        }

        if (!GameConfigManager.hasConfig(gameName)) {
            GameConfigManager.fetchConfig(
                gameName,
                onConfigFetched = {
                    connectAndMoveToPlayingScreen(body, data, type, tId)
                })
            return
        }

        connectAndMoveToPlayingScreen(body, data, type, tId)
    }

    /**
     * Nested, not inner, so it holds the activity explicitly. Only the end of the animation
     * triggers anything.
     */
    class MatchFoundListener(
        private val tournament: ClassicTournament?,
        private val turbo: ActivityCountdownTurbo
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            // NOP
        }

        override fun onAnimationEnd(animator: Animator) {
            ErrorLogger.log("End match found animation")
            if (tournament != null) {
                turbo.moveToPlayingScreen(
                    tournament,
                    gson.toJson(tournament),
                    TournamentType.CG,
                    turbo.ltid
                )
            }
        }

        override fun onAnimationCancel(animator: Animator) {
            ErrorLogger.log("Cancel match found animation")
        }

        override fun onAnimationRepeat(animator: Animator) {
            // NOP
        }
    }

    /**
     * Without a lobby socket id the intent is not handled. The case is logged as process death and
     * the app restarts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getSocketManager().lobbyClient?.socket?.getId() != null) {
            handleIntent(intent)
        } else {
            ErrorLogger.log("Process Death at $localClassName")
            DeviceUtils.restartApp(this, null)
        }
    }

    /**
     * Runs the routing again with newIntent true, which suppresses the matchmaking-init analytics
     * event.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            ErrorLogger.log("Init countdown from onNewIntent")
            handleIntent(intent, true) // pass new intent to same activity
        }
    }

    /**
     * Replays onAuthenticated when the gameplay socket for tournamentId is already connected, and
     * offers to resume an interrupted search.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.setupWindow(this, false)
        if (GameManager.isSocketConnected(tournamentId)) {
            ErrorLogger.log("Countdown::onResume Socket already connected")
            if (gameplaySocket != null) {
                ErrorLogger.log("Countdown::onResume invoking authenticated")
                gameplaySocket?.onAuthenticated()
            }
        }
        if (matchingInterrupted) {
            resumeMatchingDialog()
        }
    }

    /**
     * Leaving the screen mid-search pauses matching, stops the round timer and rings, marks the
     * interruption and sends exit matching. onResume then offers to register again.
     */
    override fun onStop() {
        super.onStop()
        if (matchingStatus === MatchingStatus.STARTED) {
            matchingStatus = MatchingStatus.PAUSED
            stopMatchingAnimation()
            matchingInterrupted = true
            sendExitMatching()
        }
    }

    override fun onPause() {
        super.onPause()
        StartAppAd.showAd(this)
    }

    /**
     * Removes all pending handler messages, the delayed redirect, the countdown view's timer, the
     * matching timer and rings, and the fallback timer, before super.onDestroy runs.
     */
    override fun onDestroy() {
        try {
            if (getHandler() != null) {
                getHandler()?.removeCallbacksAndMessages(null)
            }
            if (backToLobbyDisposable?.isDisposed == false) {
                backToLobbyDisposable?.dispose()
            }
            binding().countdownView.cancelTimer()
            stopMatchingAnimation()
            setFallbackTimerActive(false)
        } catch (ce: Exception) {
            ErrorLogger.logCrash(ce)
        }
        super.onDestroy()
    }

    /**
     * cancel then end stops the infinitely repeating rings. Clearing the round timer also refills
     * the retry budget. Both fields are nulled, so later calls only hide the views again.
     */
    fun stopMatchingAnimation() {
        try {
            if (animatorSet != null) {
                animatorSet?.cancel()
                animatorSet?.end()
                animatorSet = null
            }
            if (countDownTimer != null) {
                countDownTimer?.cancel()
                countDownTimer = null
                ErrorLogger.log("countDownTimer: " + (countDownTimer == null))
                retriesLeft = 3
            }
            val binding: CountdownBinding = binding()
            binding.matching.ivCa1.visibility = View.INVISIBLE
            binding.matching.ivCa2.visibility = View.INVISIBLE
            binding.matching.ivCa3.visibility = View.INVISIBLE
            binding.matching.progressBar.visibility = View.INVISIBLE
            binding.matching.tvCountDown.visibility = View.INVISIBLE
        } catch (e: Exception) {
            ErrorLogger.log("stopMatchingAnimation: " + e.message)
        }
    }

    /**
     * Records a join failure as a logged non-fatal exception whose class depends on the tournament
     * type.
     */
    fun reportJoinFailure(type: TournamentType) {
        when (type) {
            TournamentType.CG -> ErrorLogger.logCrash(CGPException("CGPException"))
            TournamentType.MTT -> ErrorLogger.logCrash(MttTournamentException("MTT Tournament Join Exception"))
            TournamentType.CLASSIC -> ErrorLogger.logCrash(TournamentJoinException("Tournament Join Exception"))
        }
    }

    /**
     * Runs one matchmaking round: it spends a retry, lays out the screen, starts the 30 s timer
     * and, for two players, the rings. Each timer finish starts the next round until the budget
     * reaches 0 and exit matching is sent. Example: a budget of 20 allows at most 20 rounds, about
     * 10 minutes.
     */
    fun showMatching(playerCount: Int) {
        val retries = matchMakingRetries
        if (retries <= 0) {
            ErrorLogger.log("Match making used up all retries --> $retries")
            sendExitMatching()
            return
        }
        val maxRetries = getGameConfig()?.matchMakingRetries ?: 0
        val delayedAfter = getGameConfig()?.mmDelayed ?: 3
        // Fires once, at the round where delayedAfter rounds are already spent. Example: max 20
        // and delayed 3 fires when matchMakingRetries is 17 before the decrement, which is the
        // fourth round.
        if (maxRetries > 0 && maxRetries - matchMakingRetries == delayedAfter) {
            val map = mapOf(
                "uid" to UserPreferences.getUid(),
                "packageName" to "in.ludo.supremegold",
                "date" to AppUtils.getServerTime(),
                "ltid" to ltid,
                "cgrid" to cgrid
            )
            AnalyticsManager.getInstance().getTracker(applicationContext)
                .pushEvent("EVENT_CGP_MM_DELAYED", map)
        }
        matchMakingRetries--
        var imageIndex = 0
        val binding: CountdownBinding = binding()
        binding.matching.closeBtn.setOnClickListener(exitClickListener)
        binding.matching.clMatching.visibility = View.VISIBLE
        val application: ZupeeApplication = applicationContext as ZupeeApplication
        binding.matching.tvUserName.text = application.userSession?.userDetail?.name
        val userImage = getSocketManager().profileImageUrl
        val playerImages: List<String> = application.appConfig?.playerImages ?: emptyList()
        imageLoader.load(this, userImage, binding.matching.ivUserImage, null)
        if (application.appConfig.suggestions?.isNotEmpty() == true) {
            // The index is drawn from 0 until size, and the non-empty check keeps nextInt from
            // receiving 0.
            val index = Random.nextInt(application.appConfig.suggestions?.size ?: 0)
            binding.matching.tvSuggestion.text = application.appConfig.suggestions?.get(index)
        }
        // Four players re-anchor the first opponent and the user's name and image to the four-seat
        // constraints.
        if (playerCount == 4) {
            val params = binding.matching.ivOpponent1.layoutParams as ConstraintLayout.LayoutParams
            params.topToTop = R.id.iv_p3_ring
            params.bottomToBottom = R.id.iv_p3_ring
            params.leftToLeft = 0
            params.rightToLeft = R.id.main_guide_left
            binding.matching.ivOpponent1.layoutParams = params
            val nameParams = binding.matching.tvOpponent1.layoutParams as ConstraintLayout.LayoutParams
            nameParams.topToBottom = R.id.iv_p2_ring
            nameParams.leftToLeft = R.id.iv_p2_ring
            nameParams.rightToRight = R.id.iv_p2_ring
            binding.matching.tvOpponent1.layoutParams = nameParams
            val userNameParams = binding.matching.tvUserName.layoutParams as ConstraintLayout.LayoutParams
            userNameParams.topToBottom = R.id.iv_p1_ring
            userNameParams.bottomToTop = R.id.tv_vs
            userNameParams.leftToLeft = R.id.iv_p1_ring
            userNameParams.rightToRight = R.id.iv_p1_ring
            binding.matching.tvUserName.layoutParams = userNameParams
            val userImageParams = binding.matching.ivUserImage.layoutParams as ConstraintLayout.LayoutParams
            userImageParams.topToTop = R.id.top_guideline
            userImageParams.leftToLeft = R.id.main_guide_h_center
            userImageParams.rightToRight = R.id.main_guide_h_center
            userImageParams.bottomToBottom = R.id.main_guide_v_center
            binding.matching.ivUserImage.layoutParams = userImageParams
        } else {
            binding.matching.group3.visibility = View.GONE
            binding.matching.group4.visibility = View.GONE
        }
        binding.matching.progressBar.visibility = View.VISIBLE
        binding.matching.tvCountDown.visibility = View.VISIBLE
        // Cancels the previous round's timer so that only one timer chain keeps starting rounds.
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        countDownTimer = object : CountDownTimer(matchTimeout, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // The timer cancels itself once a match is shown. The current tick still
                    // completes, but onFinish does not follow a cancel, so no new round starts.
                    if (matchFoundShown) {
                        cancel()
                        countDownTimer = null
                        ErrorLogger.log("countDownTimer: " + (countDownTimer == null))
                    }
                    // Example: 23,600 ms left gives 23 s and progress 76, and 30 s gives 100.
                    val secondsLeft = millisUntilFinished.toInt() / 1000
                    binding.matching.progressBar.progress = secondsLeft * 100 / 30
                    // Red at 10 s or less, yellow at 11 to 15 s, blue at 29 s or more, and
                    // otherwise the previous tint stays. At exactly 24 s the tick polls CG details
                    // instead of tinting, at most once per round.
                    if (secondsLeft <= 10) {
                        UiUtils.setTint(binding.matching.progressBar.progressDrawable, ContextCompat.getColor(this@ActivityCountdownTurbo, R.color.progress_red))
                    } else if (secondsLeft <= 15) {
                        UiUtils.setTint(binding.matching.progressBar.progressDrawable, ContextCompat.getColor(this@ActivityCountdownTurbo, R.color.progress_yellow))
                    } else if (secondsLeft == 24) {
                        fetchCgTournamentDetails()
                    } else if (secondsLeft >= 29) {
                        UiUtils.setTint(binding.matching.progressBar.progressDrawable, ContextCompat.getColor(this@ActivityCountdownTurbo, R.color.progress_blue))
                    }
                    ErrorLogger.log("onTick progress: $secondsLeft")
                    binding.matching.tvCountDown.text = secondsLeft.toString()
                    // Rotate the placeholder images through the opponent slots
                    if (playerCount == 2 && playerImages.isNotEmpty()) {
                        if (imageIndex >= playerImages.size) {
                            imageIndex = 0
                        }
                        imageLoader.load(this@ActivityCountdownTurbo, playerImages[imageIndex], binding.matching.ivOpponent1, null)
                    } else if (playerImages.isNotEmpty()) {
                        if (imageIndex >= playerImages.size) {
                            imageIndex = 0
                        }
                        var secondIndex = imageIndex + 1
                        if (secondIndex >= playerImages.size) {
                            secondIndex = 0
                        }
                        val next = secondIndex + 1
                        val thirdIndex = if (next < playerImages.size) next else 0
                        imageLoader.load(this@ActivityCountdownTurbo, playerImages[imageIndex], binding.matching.ivOpponent1, null)
                        imageLoader.load(this@ActivityCountdownTurbo, playerImages[secondIndex], binding.matching.ivOpponent2, null)
                        imageLoader.load(this@ActivityCountdownTurbo, playerImages[thirdIndex], binding.matching.ivOpponent3, null)
                    }
                    imageIndex++
                } catch (e: Exception) {
                    ErrorLogger.logCrash(e)
                }
            }

            // The round ended without a match, so it shows the close button, picks a new
            // suggestion and starts the next round, which spends another retry or exits matching.
            override fun onFinish() {
                binding.matching.closeBtn.visibility = View.VISIBLE
                if (application.appConfig.suggestions?.isNotEmpty() == true) {
                    val index = Random.nextInt(application.appConfig.suggestions?.size ?: 0)
                    binding.matching.tvSuggestion.text = application.appConfig.suggestions?.get(index)
                }
                stopMatchingAnimation()
                showMatching(playerCount)
            }
        }
        // Rings exist only for two players. With other counts animatorSet stays null and its start
        // is skipped.
        if (playerCount == 2) {
            binding.matching.ivCa1.visibility = View.VISIBLE
            binding.matching.ivCa2.visibility = View.VISIBLE
            binding.matching.ivCa3.visibility = View.VISIBLE
            animatorSet = AnimatorSet()
            val interpolator = LinearInterpolator()
            // Each ring fades from 0.4 to 0 while growing to 4×. The holders are shared by all
            // three animators.
            val alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.4f, 0.0f)
            val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 4.0f)
            val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 4.0f)
            val ring1: ObjectAnimator
            val ring2: ObjectAnimator
            val ring3: ObjectAnimator
            // From API 24 the ring width also shrinks from 20 to 1, and older devices only fade
            // and scale.
            if (Build.VERSION.SDK_INT >= 24) {
                val width = PropertyValuesHolder.ofFloat(ZRingView.RING_WIDTH, 20.0f, 1.0f)
                ring1 = ObjectAnimator.ofPropertyValuesHolder(
                    binding.matching.ivCa1,
                    alpha,
                    scaleX,
                    scaleY,
                    width
                )
                ring2 = ObjectAnimator.ofPropertyValuesHolder(
                    binding.matching.ivCa2,
                    alpha,
                    scaleX,
                    scaleY,
                    width
                )
                ring3 = ObjectAnimator.ofPropertyValuesHolder(
                    binding.matching.ivCa3,
                    alpha,
                    scaleX,
                    scaleY,
                    width
                )
            } else {
                ring1 = ObjectAnimator.ofPropertyValuesHolder(binding.matching.ivCa1, alpha, scaleX, scaleY)
                ring2 = ObjectAnimator.ofPropertyValuesHolder(binding.matching.ivCa2, alpha, scaleX, scaleY)
                ring3 = ObjectAnimator.ofPropertyValuesHolder(binding.matching.ivCa3, alpha, scaleX, scaleY)
            }
            configureAnimator(ring1, interpolator, 1500)
            configureAnimator(ring2, interpolator, 800)
            configureAnimator(ring3, interpolator, 0)
            animatorSet?.playTogether(ring1, ring2, ring3)
        }
        animatorSet?.start()
        countDownTimer?.start()
    }

    /**
     * Runs redirectToLobby after delaySeconds on the io scheduler. Later calls are ignored while
     * the field is set, even when they carry a different message.
     */
    private fun scheduleBackToLobby(delaySeconds: Long, msg: String) {
        ErrorLogger.log("Back to lobby, delay = " + delaySeconds + "msg = " + msg)
        if (backToLobbyDisposable == null) {
            backToLobbyDisposable = Completable.timer(delaySeconds, TimeUnit.SECONDS, Schedulers.io())
                .subscribe { redirectToLobby(msg) }
        }
    }

    /**
     * Can be called from any thread, because the cleanup is posted to the UI thread.
     */
    fun cancelFallbacks() {
        ErrorLogger.log("ActivityCountdown:: cancelling fallbacks!")
        runOnUiThread { cancelPendingRequests() }
    }

    /**
     * While searching, or after a match was shown, back acts as the matching close button, which
     * opens the exit dialog once showMatching has attached it. Otherwise the screen finishes with
     * a slide-out.
     */
    override fun onBackPressed() {
        ErrorLogger.log("onBackPressed called")
        if (matchingStatus === MatchingStatus.STARTED || matchFoundShown) {
            binding().matching.closeBtn.performClick()
        } else {
            finish()
            overridePendingTransition(0, android.R.anim.slide_out_right)
        }
    }

    /**
     * Handles views whose id is closeBtn and are routed to the activity: it plays a click and
     * closes the screen.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.closeBtn) {
            SoundPlayer.playClick()
            closeScreen()
        }
    }

    /**
     * Attached to the matching close button by showMatching.
     */
    val exitClickListener = View.OnClickListener { showExitMatchingDialog() }

    /**
     * Yes sends exit matching and pushes an analytics event, and the screen only moves on once a
     * successful exit result arrives (2801). No just dismisses the dialog.
     */
    private fun showExitMatchingDialog() {
        ErrorLogger.log("Show, exit match making dialog")
        val exitMatching = ConfirmDialog(this, 0)
        exitMatching.setTitleText(getString(R.string.title_exit_matching))
        exitMatching.setMessageText(getString(R.string.message_exit_matching))
        exitMatching.setPositiveButton(getString(R.string.yes), object : ConfirmDialog.ClickListener {
            override fun onClick(dialog: ConfirmDialog?) {
                ErrorLogger.log("Exit Matching called by user")
                dialog?.dismiss()
                sendExitMatching()
                val map = mapOf(
                    "uid" to UserPreferences.getUid(),
                    "packageName" to "in.ludo.supremegold",
                    "date" to AppUtils.getServerTime(),
                    "ltid" to ltid,
                    "cgrid" to cgrid
                )
                AnalyticsManager.getInstance().getTracker(applicationContext)
                    .pushEvent("EVENT_CGP_EXIT_MATCHING", map)
            }
        })

        exitMatching.setNegativeButton(getString(R.string.no), object : ConfirmDialog.ClickListener {
            override fun onClick(dialog: ConfirmDialog?) {
                dialog?.dismiss()
            }
        })

        exitMatching.showDialog()
    }

    /**
     * Uses the title and message from the app config, or a string resource when they are absent.
     * The dialog is shown non-cancelable and only when not already visible. Cancel backs out, and
     * Continue shows the loader and sends a CG registration request for ltid.
     */
    private fun resumeMatchingDialog() {
        ErrorLogger.log("Show, resume match-making dialog")
        val application: ZupeeApplication = applicationContext as ZupeeApplication
        val matchingMessage: String = UiUtils.getStringOrDefault(
            application.appConfig?.continueMatchingMessage,
            R.string.continue_match_making,
            this@ActivityCountdownTurbo
        )
        val matchingTitle: String = UiUtils.getStringOrDefault(
            application.appConfig?.continueMatchingTitle,
            R.string.continue_match_making,
            this@ActivityCountdownTurbo
        )
        if (resumeDialog == null) {
            val dialog = ConfirmDialog(this@ActivityCountdownTurbo, 0)
            dialog.setTitleText(matchingTitle)
            dialog.setMessageText(matchingMessage)
            dialog.setNegativeButton(getString(R.string.cancel), object : ConfirmDialog.ClickListener {
                override fun onClick(dialog: ConfirmDialog?) {
                    ErrorLogger.log("User deny, resume match-making.")
                    dialog?.dismiss()
                    onBackPressed()
                }
            })
            dialog.setPositiveButton(getString(R.string.continue_btn), object : ConfirmDialog.ClickListener {
                override fun onClick(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                    try {
                        val jo = JSONObject()
                        jo.put("ltid", ltid)
                        jo.put("gameName", game.name)
                        showLoader(getString(R.string.registering))
                        AnalyticsLogger.send(jo, "REGISTER_CG_TOURNAMENT")
                    } catch (e: Exception) {
                        ErrorLogger.logCrash(e)
                    }
                }
            })
            resumeDialog = dialog
        }
        if (resumeDialog?.isShowing == false) {
            resumeDialog?.setCancelable(false)
            resumeDialog?.showDialog()
        }
    }

    /**
     * Any mttid other than -1 goes to the MTT endpoint. The call runs on io and success hops to
     * the UI thread. The disposable joins the composite one, so cancelPendingRequests can drop it.
     * Non-IO errors are logged, and then the budget chooses between another poll and a lobby
     * redirect after 10 s.
     */
    fun fetchTournamentDetails(ltid: Long, mttid: Long) {
        if (mttid != -1L) {
            fetchMttTournamentDetails(mttid)
            return
        }
        ErrorLogger.log("ActivityCountdownTurbo:: get tournament details called")
        val disposables = getCompositeDisposable()
        val observer = TournamentApi.getTournamentDetails(ltid, game.name)
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<ClassicTournament>() {
                override fun onSuccess(tournament: ClassicTournament) {
                    runOnUiThread { handleTournamentDetails(tournament) }
                }

                override fun onError(e: Throwable) {
                    if (e is IOException) {
                        retriesLeft++
                    } else {
                        ErrorLogger.logCrash(Exception(e))
                    }
                    if (retriesLeft in 1..3) {
                        ErrorLogger.log("Tournament details, fallback timer (success false or tournament null)")
                        setFallbackTimerActive(true)
                    } else {
                        scheduleBackToLobby(10L, getString(R.string.can_t_join_tournament_msg))
                        ErrorLogger.log("Error Joining Tournament: Can't join tournament now.")
                        reportJoinFailure(TournamentType.CLASSIC)
                    }
                }
            })
        disposables.add(observer)
    }

    /**
     * A cgrid of 0 or less is reported as an analytics error but the fetch still runs. Once
     * matching is QUIT, no fetch is made. An error with no budget left stops polling and reports a
     * failure without redirecting.
     */
    fun fetchCgTournamentDetails() {
        if (cgrid <= 0L) {
            val map = mapOf(
                "uid" to UserPreferences.getUid(),
                "packageName" to "in.ludo.supremegold",
                "date" to AppUtils.getServerTime(),
                "cgrid" to cgrid
            )
            AnalyticsManager.getInstance().getTracker(this).pushEvent("EVENT_CGP_ERROR", map)
        }
        if (matchingStatus != MatchingStatus.QUIT) {
            ErrorLogger.log("ActivityCountdownTurbo:: get tournament details called")
            val disposables = getCompositeDisposable()
            val observer = TournamentApi.getCgTournamentDetails(
                ltid,
                cgrid,
                game.name
            )
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<CgTournament>() {
                    override fun onSuccess(tournament: CgTournament) {
                        runOnUiThread { handleCgTournamentDetails(tournament) }
                    }

                    override fun onError(e: Throwable) {
                        if (e is IOException) {
                            retriesLeft++
                        } else {
                            ErrorLogger.logCrash(Exception(e))
                        }
                        if (retriesLeft in 1..3) {
                            ErrorLogger.log("CG Tournament details, start fallback timer, response failure")
                            setFallbackTimerActive(true)
                        } else {
                            setFallbackTimerActive(false)
                            ErrorLogger.log("Error Joining Tournament: msg --> Can't find a match.")
                            reportJoinFailure(TournamentType.CG)
                        }
                    }
                })
            disposables.add(observer)
        }
    }

    /**
     * Sends ltid, cgrid and the game name as EXIT_MATCHING with the loader shown. The exit-result
     * branch in handleMessage hides the loader again.
     */
    fun sendExitMatching() {
        try {
            val jo = JSONObject()
            jo.put("ltid", ltid)
            jo.put("cgrid", cgrid)
            jo.put("gameName", game.name)
            showLoader(getString(R.string.please_wait))
            AnalyticsLogger.send(jo, "EXIT_MATCHING")
        } catch (e: Exception) {
            ErrorLogger.logCrash(e)
        }
    }

    /**
     * Shows a toast and logs the failure, then leaves through onBackPressed, which opens the exit
     * dialog instead if a search is running.
     */
    fun showGameStartedError() {
        ToastUtils.showToast(this, getString(R.string.error_joining_game_started), 1)
        ErrorLogger.logCrash(CGPException("Error in Joining Game(TA), onGameStartedEvent"))
        onBackPressed()
    }

    /**
     * MTT counterpart of fetchTournamentDetails, keyed by mttid and reporting MTT failures.
     */
    private fun fetchMttTournamentDetails(mttid: Long) {
        ErrorLogger.log("ActivityCountdownTurbo:: get tournament details called")
        val disposables = getCompositeDisposable()
        val observer = TournamentApi.getMttTournamentDetails(mttid, game.name)
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : DisposableSingleObserver<MttTournament>() {
                override fun onSuccess(tournament: MttTournament) {
                    runOnUiThread { handleMttTournamentDetails(tournament) }
                }

                override fun onError(e: Throwable) {
                    if (e is IOException) {
                        retriesLeft++
                    } else {
                        ErrorLogger.logCrash(Exception(e))
                    }
                    if (retriesLeft in 1..3) {
                        ErrorLogger.log("MTTTournament details, fallback timer (success false or tournament null)")
                        setFallbackTimerActive(true)
                    } else {
                        scheduleBackToLobby(10L, getString(R.string.can_t_join_tournament_msg))
                        ErrorLogger.log("Error Joining MTTTournament: Can't join tournament now.")
                        reportJoinFailure(TournamentType.MTT)
                    }
                }
            })
        disposables.add(observer)
    }

    enum class MatchingStatus {
        STARTED,
        PAUSED,
        STOPPED,
        QUIT
    }

    enum class ScreenType {
        COUNTDOWN,
        MATCHING
    }

    /**
     * Selects the join event name sent to gameplay and the exception class used by
     * reportJoinFailure.
     */
    enum class TournamentType {
        MTT,
        CG,
        CLASSIC
    }
}
