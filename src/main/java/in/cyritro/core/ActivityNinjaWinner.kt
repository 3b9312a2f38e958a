/*
 * Shows the results screen after a Ninja game: the player list arrives as JSON in the "data" extra
 * and is sorted and drawn into up to four rank rows. The screen also handles what follows the
 * result. For CG tournaments it asks for a follow-up tournament and can auto-register the player
 * after a countdown, or send them to a deposit screen. Replies come back through handleMessage by
 * message code, where the views are switched and errors are logged. The player's own score card
 * can be drawn onto a banner template and shared, and the lobby button opens the next screen.
 */
package `in`.cyritro.core

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat

import com.bros.block.R
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.widget.ShareDialog
import com.startapp.sdk.adsbase.StartAppAd

import `in`.cyritro.core.model.ChallengeState
import `in`.cyritro.core.utils.CGPException
import `in`.cyritro.core.utils.Constants
import `in`.cyritro.core.utils.ZupeeApplication

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.Date

import org.json.JSONObject

import unnamed.AnalyticsLogger
import unnamed.AnalyticsManager
import unnamed.ChallengeManager
import unnamed.DailyChallenge
import unnamed.DeviceUtils
import unnamed.ErrorLogger
import unnamed.GameConfigManager
import unnamed.GameTimers
import unnamed.ImageLoader2
import com.google.gson.JsonParser
import unnamed.JoinResponse
import unnamed.LeaderboardResponse
import unnamed.NinjaWinnerBinding
import unnamed.RemoteConfig
import unnamed.Resource
import androidx.core.content.res.ResourcesCompat
import unnamed.ScreenEventLogger
import unnamed.SoundPlayer
import unnamed.TimeUtils
import unnamed.ToastHelper
import unnamed.TournamentCardsResponse
import unnamed.UserSession2

/**
 * This activity is used to show player list after winning a tournament/room
 *
 */
class ActivityNinjaWinner : WinnerSuperActivity<NinjaWinnerBinding>(), View.OnClickListener {

    /**
     * The layout fractions are shared by every instance of this screen and are read only while the
     * share image is built.
     */
    companion object {
        private val rankRatios = ShareRankRatios()
        private val titleRatios = ShareTitleRatios()
    }

    /**
     * Holds the elapsedRealtime of the last accepted click, so onClick can drop clicks that come
     * less than 1000 ms apart.
     */
    private var lastClickTime = 0L
    private var remoteConfig: RemoteConfig? = null
    /**
     * Set from the current player's shareMessage and used as the caption or EXTRA_TEXT when
     * sharing; it stays empty if the server sends none.
     */
    private var shareMessage: String = ""
    /**
     * The current player's chips formatted with "#.##". It decides isWinner and is also the text
     * drawn on the share image.
     */
    private var scoreText: String = ""
    /**
     * Built on the first share and reused by later shares, so the score card is captured only
     * once.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * Kept by sendTournamentResult so onActivityResult can repeat the request after a deposit
     * returns with RESULT_OK.
     */
    private var pendingLtid: String = ""
    /**
     * Half of this value is subtracted from the score card's top offset in composeShareImage.
     */
    private var overlayOffset: Int = 0
    private val imageLoader = ImageLoader2.init()
    /**
     * Collects the _id of each listed player in parseTournamentData. The list is later checked to
     * decide which timer logger to start.
     */
    val playerIds = ArrayList<String>()
    /**
     * At most one auto-join countdown exists at a time. Holding it here lets cancelAutoJoinTimer
     * stop it from onPause, the cancel button or the timer's own onFinish.
     */
    private var autoJoinTimer: CountDownTimer? = null
    private var entryFee = 0
    /**
     * Starts true and is cleared only when the player's formatted score is "0" and w is not 1. It
     * gates the confetti, the tournament request flag and the lobby button text.
     */
    private var isWinner = true
    private var isMtt = false
    /**
     * Picks between the share-code and the plain variants of the winner-screen and lobby-click
     * analytics events.
     */
    private var hasShareCode = false


    /**
     * Setup order matters here. remoteConfig must be loaded before parseTournamentData and
     * checkDailyChallenge read it, and the binding must exist before any view is touched. A
     * failure anywhere in the try block is logged and skips the rest of the setup, but the socket
     * check below still runs.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        try {
            val playerList = intent.getStringExtra("data")
            isMtt = intent.getBooleanExtra("isMtt", false)
            try {
                // A missing config or a failure leaves remoteConfig null. Later code then falls
                // back to its defaults, such as a 10-second auto-join timer.
                remoteConfig = GameConfigManager.getGameConfig(Constants.GAME_NAME.NINJA)?.remoteConfig
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            initBinding()
            setupClickListeners()
            // A null "data" extra makes this a no-op, so the rank rows keep their layout defaults.
            parseTournamentData(playerList)
            checkDailyChallenge()
            // Any non-empty "shareCode" extra counts, and the flag only changes which analytics
            // event names are used.
            if (!TextUtils.isEmpty(intent.getStringExtra("shareCode"))) {
                hasShareCode = true
            }
            AnalyticsManager.getInstance().getTracker(applicationContext).pushEvent(
                if (hasShareCode)
                    AnalyticsManager.getInstance().winnerScreenShareCodeEvent
                else
                    AnalyticsManager.getInstance().winnerScreenEvent,
                    hashMapOf(
                    "un" to UserSession2.getUserName().toString(),
                    "uid" to UserSession2.getUid().toString(),
                    "packageName" to "in.ludo.supremegold",
                    "gameName" to Constants.GAME_NAME.NINJA.name
                )
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        // Runs outside the try block, so a reconnect is attempted even if parsing the results
        // failed.
        if (!getAppHelper().socket.isConnected()) {
            getAppHelper().socket.reconnect(getString(R.string.reconnecting))
        }
    }

    /**
     * Asks for the daily challenge status only when remote config enables it and ChallengeManager
     * already holds a successful status. The progress shown here is dismissed by the 2790 branch
     * of handleMessage.
     */
    fun checkDailyChallenge() {
        // The Elvis return also exits when remoteConfig is null or its flag is unset, so a missing
        // config means no request.
        val dailyChallengeEnabled = remoteConfig?.isDailyChallengeEnabled ?: return
        if (dailyChallengeEnabled) {
            // A null status also ends the check. Loading or error states pass this line but fail
            // the Success test below.
            val challengeStatus = ChallengeManager.challengeStatus.value ?: return
            if (challengeStatus is Resource.Success) {
                showProgress(getString(R.string.please_wait))
                AnalyticsLogger.emit(JSONObject(), "GET_CHALLENGE_STATUS")
            }
        }
    }

    fun setupClickListeners() {
        val shareCommonDrawable = ContextCompat.getDrawable(this, R.drawable.ic_chips)
        // The bounds scale 30 units from the 720px base width. For example, on a 1080px-wide
        // screen scaleDimen(30) = 1080*30/720 = 45.
        shareCommonDrawable?.setBounds(0, 0, scaleDimen(30), scaleDimen(30))
        getBinding().btnLobby.setOnClickListener(this)
        // With prizes hidden, the prize column header is removed from the layout.
        if (DeviceUtils.isPrizeHidden(this)) {
            getBinding().prizeHeader.setVisibility(View.GONE)
        }
        //setting click listeners
        getBinding().whatsAppShare.setOnClickListener { shareScore(1) }
        getBinding().fbShare.setOnClickListener { shareScore(2) }
        getBinding().commonShare.setOnClickListener { shareScore(3) }
        // Logs a go-to-lobby event and then goes through onBackPressed, so the close button stops
        // sound and timers the same way the back key does.
        getBinding().closeBtn.setOnClickListener {
            AnalyticsManager.getInstance().getTracker(applicationContext).pushEvent(
                "EVENT_CGP_GOTOLOBBY",
                mapOf(
                    "uid" to UserSession2.getUid(),
                    "packageName" to "in.ludo.supremegold",
                    "gameName" to Constants.GAME_NAME.NINJA.name,
                    "date" to TimeUtils.currentTime()
                )
            )
            onBackPressed()
        }
    }

    /**
     * Called when the player did not win or when remote config turns sharing off; it also hides
     * the share success text.
     */
    fun hideShareOptions() {
        getBinding().llShareIcons.visibility = View.GONE
        getBinding().shareSuccessText.visibility = View.GONE
    }

    override fun createBinding(inflater: LayoutInflater) : NinjaWinnerBinding = NinjaWinnerBinding.inflate(inflater)

    /**
     * Handles messages after various events
     *
     * @param message : message to be handled
     * @return boolean : whether the message is being handled here or not
     */
    override fun handleMessage(message: Message): Boolean {
        // The superclass gets the first chance at every message. A true result ends handling here.
        val handled = super.handleMessage(message)
        if (handled) return true
        // The codes handled below are acted on, but the method still returns false for them.
        when (message.what) {
            // Code 71 dismisses the progress bar and sets a slide-out exit transition.
            71 -> {
                dismissProgressBar()
                overridePendingTransition(0, android.R.anim.slide_out_right)
            }

            // Code 70 shows a progress bar with the "message" field of the JSON payload.
            // Unparsable JSON is logged and no progress bar appears.
            70 -> try {
                val `object` = JSONObject(message.obj.toString())
                showProgress(`object`.optString("message"))
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }

            // daily challenge progress
            2790 -> {
                try {
                    val obj = JSONObject(message.obj.toString())
                    // Rounds are saved only for a successful reply that carries a "data" object.
                    // Other replies just clear the progress bar.
                    if (obj.optBoolean("success")) {
                        if (obj.has("data")) {
                            val data = obj.getJSONObject("data")
                            saveChallengeRounds(data)
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                // Runs after the try and catch, so the progress started by checkDailyChallenge is
                // cleared even when parsing fails.
                dismissProgressBar()
            }

            // tournament cards
            2802 -> {
                try {
                    // A successful reply with a non-empty tournaments list switches the screen to
                    // tournament mode. A successful empty list brings back the plain lobby button.
                    // An unsuccessful reply shows or logs the error and reports it.
                    val cardsResponse = ChallengeManager.gson.fromJson(message.obj.toString(), TournamentCardsResponse::class.java)
                    if (cardsResponse?.isSuccess() == true) {
                        // A null list and an empty list are treated the same.
                        val itHasJustCompletedATournamentQs = !(cardsResponse.tournaments.isNullOrEmpty())
                        // With nothing to suggest, the tournament panel is hidden and the lobby
                        // button is the exit.
                        if (!itHasJustCompletedATournamentQs) {
                            getBinding().tournamentGroup.visibility = View.GONE; getBinding().btnLobby.visibility = View.VISIBLE
                        }
                        // Tournament mode hides the lobby, share and close controls, so the only
                        // actions left are the tournament buttons.
                        if(itHasJustCompletedATournamentQs) {
                            getBinding().btnLobby.visibility = View.GONE
                            getBinding().shareSuccessText.visibility = View.GONE
                            getBinding().llShareIcons.visibility = View.GONE
                            getBinding().closeBtn.visibility = View.GONE;
                            // Only the first tournament in the list is shown. The default
                            // Tournament() is a fallback that is not expected to be needed after
                            // the emptiness check.
                            val tournament = cardsResponse.tournaments?.get(0) ?: TournamentCardsResponse().Tournament()

                            getBinding().tournamentGroup.visibility = View.VISIBLE
                            getBinding().tournamentSuggestion.text = tournament.suggestionText
                            entryFee = tournament.entryFee
                            getBinding().tournamentJoinText.text = tournament.buttonText + "\t\t\t\t\u20b9" + entryFee
                            getBinding().tournamentName.text = tournament.name
                            // With enough balance, the auto-join countdown starts. For example,
                            // with cgTournamentTimerSec = 15 it runs 15000 ms, and without a
                            // config value it runs 10000 ms. Otherwise the manual join button,
                            // which leads to a deposit, is shown.
                            if (!tournament.balanceInsufficient) {
                                getBinding().autoRegisterGroup.visibility = View.VISIBLE
                                getBinding().btnRegister.visibility = View.GONE
                                getBinding().autoJoinProgress.progress = 0
                                startAutoJoinTimer(((remoteConfig?.cgTournamentTimerSec ?: 10) * 1000).toLong(), tournament.ltid)
                            } else {
                                showJoinButton()
                            }
                            // Cancelling brings back the manual join button and the close button,
                            // stops the countdown, and logs the cancel.
                            getBinding().btnCancelAutoJoin.setOnClickListener {
                                showJoinButton()
                                cancelAutoJoinTimer()
                                AnalyticsManager.getInstance().getTracker(applicationContext).pushEvent(
                                    "EVENT_CGP_AUTOJOIN_CANCEL",
                                    mapOf(
                                        "uid" to UserSession2.getUid(),
                                        "packageName" to "in.ludo.supremegold",
                                        "date" to TimeUtils.currentTime()
                                    )
                                )
                            }
                            getBinding().btnRegister.setOnClickListener {
                                // The balance flag is captured when the cards arrive. A player
                                // with too little balance is sent to DepositActivity with request
                                // code 102, which onActivityResult checks before asking for cards
                                // again.
                                if (!tournament.balanceInsufficient) {
                                    registerTournament(tournament.ltid)
                                } else {
                                    val depositIntent = Intent(this, DepositActivity::class.java)
                                    depositIntent.putExtra("openAddMoneyFlow", true)
                                    depositIntent.putExtra("isJoinRoom", false)
                                    depositIntent.putExtra("entryFee", entryFee)
                                    launchActivityForResult(depositIntent, 102)
                                }
                                AnalyticsManager.getInstance().getTracker(applicationContext).pushEvent(
                                    "EVENT_CGP_REJOIN",
                                    mapOf(
                                        "uid" to UserSession2.getUid(),
                                        "packageName" to "in.ludo.supremegold",
                                        "date" to TimeUtils.currentTime(),
                                        "ltid" to tournament.ltid,
                                        "entry_fee" to tournament.entryFee,
                                        "name" to tournament.name,
                                        "balanceInsufficient" to tournament.balanceInsufficient
                                    )
                                )
                            }
                        }
                    } else {
                        // This branch also receives a null response. The non-null assertion then
                        // throws into the catch below, which only logs it.
                        val newError = cardsResponse!!.error
                        if (newError?.isNotEmpty() == true) {
                            ToastHelper.show(this, newError)
                            ErrorLogger.log(newError)
                            reportError()
                        } else {
                            ErrorLogger.log("CGP get tournament cards error, response = " + message.obj)
                            reportError()
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }

            // tournament registration result
            2805 -> {
                // The progress from registerTournament is cleared before the reply is parsed, so
                // it is gone on every outcome.
                dismissProgressBar()
                try {
                    // The reply is read first as a generic JSON tree so the "success" flag can be
                    // checked before mapping it to JoinResult.
                    val response = JsonParser.parseString(message.obj.toString()).getAsJsonObject()
                    if (response != null && response.has("success") && response.get("success")
                            .getAsBoolean()
                    )
                    {
                        val joinResponse = ChallengeManager.gson.fromJson(response, JoinResponse.JoinResult::class.java)
                        // The second success check uses the mapped object. A mapping that yields
                        // success false falls to the else branch.
                        if (joinResponse != null && joinResponse.success) {
                            // On success it emits GET_USER_DETAILS, moves to the countdown screen
                            // for the returned ltid and cgrid, and logs the join.
                            AnalyticsLogger.emit(JSONObject(), "GET_USER_DETAILS")
                            openCountdown(joinResponse.ltid, joinResponse.cgrid, joinResponse.maxNumberOfPlayers)
                            AnalyticsManager.getInstance().getTracker(applicationContext).pushEvent(
                                "EVENT_CGP_SUCCESS",
                                mapOf(
                                    "uid" to UserSession2.getUid(),
                                    "packageName" to "in.ludo.supremegold",
                                    "date" to TimeUtils.currentTime(),
                                    "ltid" to joinResponse.ltid,
                                    "cgrid" to joinResponse.cgrid,
                                    "entry_fee" to joinResponse.entryFee
                                )
                            )
                        } else {
                            // A non-null JoinResult with an empty error shows nothing and leaves
                            // the views as they are.
                            val error = joinResponse!!.error
                            if (!error.isNullOrEmpty()) {
                                ToastHelper.show(this, error)
                                showJoinButton()
                            }
                        }
                    } else {
                        // A failed reply shows the server's "error" string, brings back the manual
                        // join button, logs the error, and records a CGPException. A reply without
                        // "error" throws into the catch before these steps finish.
                        if (response != null)
                            ToastHelper.show(this, response.get("error").getAsString())
                        showJoinButton()
                        if (response != null)
                            ErrorLogger.log("CGP get tournament cards error, response = " + response.get("error").getAsString())
                        reportError()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }
        // This is reached for every code not claimed by the superclass.
        return false
    }

    /**
     * Switches the tournament panel from auto-join to manual join, but only while that panel is
     * visible. This makes the calls from onPause and the failure paths harmless on a plain results
     * screen.
     */
    fun showJoinButton() {
        if (getBinding().tournamentGroup.visibility == View.VISIBLE) {
            getBinding().autoRegisterGroup.visibility = View.GONE; getBinding().closeBtn.visibility = View.VISIBLE
            // The button text puts entryFee from the last tournament card into the join_now_at
            // format string.
            getBinding().btnRegister.visibility = View.VISIBLE; getBinding().btnRegister.text = String.format(getString(R.string.join_now_at), entryFee)
        }
    }

    /**
     * Orders players by _id. compareValues puts a null _id first, and any element that is not a
     * LeaderboardResponse.Player fails the cast with a ClassCastException.
     */
    private class IdComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int = compareValues((o1 as LeaderboardResponse.Player)._id, (o2 as LeaderboardResponse.Player)._id)
    }

    /**
     * Requests the tournament cards that follow the given tournament.
     *
     * @param ltid : id of tournament
     */
    fun sendTournamentResult(ltid: String) {
        // The ltid is kept before anything else, so a later deposit result can repeat the request
        // even if building the JSON fails after this point.
        try {
            pendingLtid = ltid
            val res = JSONObject()
            res.put("ltid", ltid)
            res.put("isWin", this.isWinner)
            res.put("gameName", Constants.GAME_NAME.NINJA.name)
            // isWin carries the isWinner value decided while parsing the player list.
            AnalyticsLogger.emit(res, "CG_TOURNAMENTS")
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Gets tournament winner list
     *
     * @param playerList : string containing info regarding trophy winners tournament
     */
    fun parseTournamentData(playerList: String?) {
        // A null list returns before any view or state is changed, so isWinner stays true.
        if (playerList == null) return
        try {
            var str = ""
            // The payload's "data" object is mapped to LeaderboardResponse. If the mapping yields
            // null, the screen closes.
            val root = JSONObject(playerList).getJSONObject("data")
            val portConsumption = ChallengeManager.gson.fromJson(root.toString(), LeaderboardResponse::class.java)
            if (portConsumption == null) {
                closeScreen()
                return
            }
            // "#.##" keeps at most two decimals and drops trailing zeros. For example, 12.50
            // becomes "12.5", 3.456 becomes "3.46", and 0.004 becomes "0".
            val df = DecimalFormat("#.##")
            // A null player list is treated as empty. The _id ordering fixes the order in which
            // rows are filled and names are collected.
            val list = (portConsumption.pi ?: emptyList<LeaderboardResponse.Player>()).sortedWith(IdComparator())
            // When prizes are hidden, every prize text in the rows below is made GONE.
            val bootClass = DeviceUtils.isPrizeHidden(this)
            val myUid = UserSession2.getPlayerId()
            val shadowWidth = DeviceUtils.dpToPx(this, 1)
            for (current in list) {
                // A player missing _id, un or screenTitle is skipped entirely. They are not added
                // to playerIds and get no row.
                if (current._id != null && current.un != null && current.screenTitle != null) {
                    playerIds.add(current._id)
                    // Collects the names of rank-1 players. For example, two rank-1 players "A"
                    // and "B" give "A, B".
                    if (current.rank == 1) str = str + if (str.isEmpty()) current.un else ", " + current.un
                    val _portSize = DeviceUtils.getProfilePicUrl(current.ppv1, current.pp)
                    var _prize = DeviceUtils.formatPrize(current.chips, bootClass)
                    val isRankStr = DeviceUtils.getRankString(current.rank)
                    val rankTitle = HtmlCompat.fromHtml(isRankStr, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    // Only the current player's entry sets the title, the score text, the share
                    // options and the winner state.
                    if (current._id == myUid) {
                        getBinding().titleText.text = HtmlCompat.fromHtml(current.screenTitle, HtmlCompat.FROM_HTML_MODE_COMPACT)
                        scoreText = df.format(current.chips)
                        // A player whose score formats to "0" and whose w is not 1 counts as a
                        // loser and loses the share options. A w of 1 stays a winner even with
                        // zero chips.
                        if (scoreText == "0" && current.w != 1) {
                            isWinner = false
                            hideShareOptions()
                        }
                        // A showShareOptions value of false in remote config also hides sharing. A
                        // null value leaves sharing visible.
                        if (remoteConfig?.showShareOptions != null && remoteConfig!!.showShareOptions == false)
                        {
                            hideShareOptions()
                        }
                        // A server share message replaces the empty default only when it is
                        // non-empty.
                        if (current.shareMessage != null && current.shareMessage!!.isNotEmpty())
                            shareMessage = current.shareMessage!!
                        // A winner in an isMtt game gets an explore-tournaments label on the lobby
                        // button.
                        if (isMtt && isWinner)
                            getBinding().btnLobby.text = getString(R.string.explore_tournaments)
                    }
                    // A row is drawn only for players with w not 0 and status not "left". The w
                    // value picks the row: 1, 2 and 3 map to their rows, and any other value uses
                    // row 4.
                    if (current.w != 0 && current.status != "left") {
                        // Only the current player's row gets the yellow border and sets the result
                        // badge. Rows 2 to 4 also hide the winner label for that player.
                        when (current.w) {
                            1 -> {
                                // In View constants, 8 is View.GONE and 0 is View.VISIBLE. dpRank
                                // therefore hides the prize when prizes are hidden and shows it
                                // otherwise.
                                var dpRank = 8
                                if (current._id == myUid) {
                                    getBinding().tvWinner.visibility = View.VISIBLE
                                    getBinding().ivResultBadge.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_crown))
                                    getBinding().rank1Layout.setDrawableColor(ContextCompat.getColor(this, R.color.base_light))
                                    getBinding().rank1Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), shadowWidth)
                                }
                                imageLoader.load(this, _portSize, getBinding().userImage1)
                                getBinding().rank1Text.text = rankTitle
                                getBinding().userName1.text = getAppHelper().shortenName(current.un)
                                getBinding().score1.text = current.score.toString()
                                val textView = getBinding().prize1
                                if (!bootClass) dpRank = 0
                                textView.visibility = dpRank
                                getBinding().prize1.text = _prize
                            }
                            2 -> {
                                var dpRank = 8
                                if (current._id == myUid) {
                                    getBinding().tvWinner.visibility = View.GONE
                                    getBinding().ivResultBadge.setImageDrawable(ContextCompat.getDrawable(this, getRankBadge(current.rank, current.chips > 0)))
                                    getBinding().rank2Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), shadowWidth)
                                }
                                getBinding().rank2Layout.visibility = View.VISIBLE
                                imageLoader.load(this, _portSize, getBinding().userImage2)
                                getBinding().rank2Text.text = rankTitle
                                getBinding().userName2.text = getAppHelper().shortenName(current.un)
                                // A score of -1 or lower shows the cg_left string in place of a
                                // number. The same holds for rows 3 and 4.
                                getBinding().score2.text = if (current.score > -1) current.score.toString() else getString(R.string.cg_left)
                                val textView = getBinding().prize2
                                if (!bootClass) dpRank = 0
                                textView.visibility = dpRank
                                getBinding().prize2.text = _prize
                            }
                            3 -> {
                                if (current._id == myUid) {
                                    getBinding().tvWinner.visibility = View.GONE
                                    getBinding().ivResultBadge.setImageDrawable(ContextCompat.getDrawable(this, getRankBadge(current.rank, current.chips > 0)))
                                    getBinding().rank3Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), shadowWidth)
                                }
                                getBinding().rank3Layout.visibility = View.VISIBLE
                                imageLoader.load(this, _portSize, getBinding().userImage3)
                                getBinding().rank3Text.text = rankTitle
                                getBinding().userName3.text = getAppHelper().shortenName(current.un)
                                getBinding().score3.text = if (current.score > -1) current.score.toString() else getString(R.string.cg_left)
                                // This sets the same visibility rule as the dpRank steps in rows 1
                                // and 2, written directly.
                                getBinding().prize3.visibility = if (!bootClass) View.VISIBLE else View.GONE
                                getBinding().prize3.text = _prize
                            }
                            else -> {
                                if (current._id == myUid) {
                                    getBinding().tvWinner.visibility = View.GONE
                                    getBinding().ivResultBadge.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wd_loss))
                                    getBinding().rank4Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), shadowWidth)
                                }
                                getBinding().rank4Layout.visibility = View.VISIBLE
                                imageLoader.load(this, _portSize, getBinding().userImage4)
                                getBinding().rank4Text.text = rankTitle
                                getBinding().userName4.text = getAppHelper().shortenName(current.un)
                                getBinding().score4.text = if (current.score > -1) current.score.toString() else getString(R.string.cg_left)
                                getBinding().prize4.visibility = if (!bootClass) View.VISIBLE else View.GONE
                                getBinding().prize4.text = _prize
                            }
                        }
                    }
                }
                // This sits inside the loop, so it runs for every player. In isMtt games the prize
                // header and every prize column end up INVISIBLE, which overrides the visibility
                // set above.
                if (isMtt) {
                    getBinding().prizeHeader.visibility = View.INVISIBLE
                    getBinding().prize1.visibility = View.INVISIBLE
                    getBinding().prize2.visibility = View.INVISIBLE
                    getBinding().prize3.visibility = View.INVISIBLE
                    getBinding().prize4.visibility = View.INVISIBLE
                }
            }
            // Only CG tournaments with a known ltid ask for follow-up tournament cards.
            if (portConsumption.tournamentType == "CG" && portConsumption.ltid != null)
                sendTournamentResult(portConsumption.ltid!!)
            // Confetti plays only for winners. The listener hides the animation view when it ends.
            if (isWinner) {
                getBinding().lottieConfettiAnimation.visibility = View.VISIBLE
                getBinding().lottieConfettiAnimation.playAnimation()
                getBinding().lottieConfettiAnimation.addAnimatorListener(ConfettiListener(getBinding()))
            }
            // GameTimers starts only when the current player's id is among the listed players.
            // Otherwise ScreenEventLogger starts. Both are stopped in onClick, onDestroy and
            // onBackPressed.
            if (playerIds.contains(UserSession2.getPlayerId()))
                GameTimers.start(applicationContext)
            else
                ScreenEventLogger.start(applicationContext)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Maps a rank to a badge drawable. Zero winnings always give wd_loss. For example, (2, true)
     * gives ic_badge_2nd, (2, false) gives wd_loss, and (5, true) gives wd_loss.
     */
    fun getRankBadge(rank: Int, isPositiveWinningState: Boolean) : Int =
        if (!isPositiveWinningState)
            R.drawable.wd_loss
        else
            when (rank) {
                1 -> R.drawable.ic_crown
                2 -> R.drawable.ic_badge_2nd
                3 -> R.drawable.ic_badge_3rd
                else -> R.drawable.wd_loss
            }


    /**
     * Only the end event does anything: it removes the confetti view so it no longer covers the
     * results.
     */
    private class ConfettiListener(private val binding: NinjaWinnerBinding) : Animator.AnimatorListener {

        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationEnd(animator: Animator) {
            binding.lottieConfettiAnimation.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(p0: Animator) {
        }
    }

    /**
     * Passes ltid, cgrid and the player count ("np") from the join reply to the countdown screen.
     */
    fun openCountdown(tableId: Long, cgrid: Long, maxNumberOfPlayers: Int) {
        val i = Intent(this@ActivityNinjaWinner, ActivityCountdownNinja::class.java)
        i.putExtra("ltid", tableId)
        i.putExtra("cgrid", cgrid)
        i.putExtra("np", maxNumberOfPlayers)
        launchActivity(i, true)
    }

    /**
     * A second call while a timer exists is ignored, so repeated card replies cannot start
     * parallel countdowns.
     */
    fun startAutoJoinTimer(totalMillis: Long, ltid: Long) {
        if (autoJoinTimer == null) {
            autoJoinTimer = AutoJoinTimer(totalMillis, this, ltid)
            autoJoinTimer!!.start()
        }
    }

    /**
     * Clearing the field after cancel lets a later startAutoJoinTimer create a fresh countdown.
     */
    fun cancelAutoJoinTimer() {
        if (autoJoinTimer != null) {
            (autoJoinTimer as AutoJoinTimer).cancel()
            autoJoinTimer = null
        }
    }

    /**
     * Ticks every 100 ms and turns the elapsed time into a 0 to 100 progress value. When it ends,
     * it registers the player for the tournament.
     */
    private class AutoJoinTimer(private val totalMillis: Long, private val winner: ActivityNinjaWinner, private val ltid: Long) :
        CountDownTimer(totalMillis, 100) {

        override fun onTick(millisUntilFinished: Long) {
            try {
                // For example, with totalMillis = 10000 and millisUntilFinished = 7500, progress =
                // 2500*100/10000 = 25.
                val progress = ((totalMillis - millisUntilFinished) * 100 / totalMillis).toInt()
                Log.d("Winner", "onTick: progress $progress")
                winner.getBinding().autoJoinProgress.setProgress(progress)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }

        /**
         * The last tick may land below 100, so the bar is set to full here.
         */
        override fun onFinish() {
            winner.getBinding().autoJoinProgress.setProgress(100)
            // The cancel button is disabled and dimmed to alpha 100 of 255 because registration is
            // starting.
            winner.getBinding().btnCancelAutoJoin.isClickable = false
            winner.getBinding().btnCancelAutoJoin.background.setAlpha(100)
            // The timer is cleared before registering, so the activity no longer holds a finished
            // timer.
            winner.cancelAutoJoinTimer()
            winner.registerTournament(ltid)
        }
    }

    /**
     * Shows the registering progress and emits REGISTER_CG_TOURNAMENT. The 2805 branch of
     * handleMessage dismisses that progress.
     */
    fun registerTournament(ltid: Long) {
        try {
            val request = JSONObject()
            request.put("ltid", ltid)
            request.put("gameName", Constants.GAME_NAME.NINJA.name)
            showProgress(getString(R.string.registering))
            AnalyticsLogger.emit(request, "REGISTER_CG_TOURNAMENT")
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Request code 102 matches the deposit launch in the tournament register button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // after adding money, ask again for the tournament cards
        if (requestCode == 102 && resultCode == RESULT_OK && pendingLtid.isNotEmpty()) {
            sendTournamentResult(pendingLtid)
        }
    }

    /**
     * Leaving the screen turns auto-join back into the manual join button and stops the countdown,
     * so registration does not fire while the screen is paused. An ad is then shown through
     * StartAppAd.
     */
    override fun onPause() {
        showJoinButton()
        cancelAutoJoinTimer()
        super.onPause()
        StartAppAd.showAd(this)
    }

    /**
     * Stops the timers and loggers started in parseTournamentData, along with any pending
     * auto-join countdown. Each group is in its own try, so a failure in one does not skip the
     * other.
     */
    override fun onDestroy() {
        super.onDestroy();
        try {
            GameTimers.stop()
            cancelAutoJoinTimer()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        try {
            GameTimers.stop()
            ScreenEventLogger.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

    }

    /**
     * Does not call the superclass. It stops sound and GameTimers and hands exit to closeScreen.
     */
    override fun onBackPressed() {
        SoundPlayer.stop()

        GameTimers.stop()
        closeScreen()
    }

    /**
     * Fractions of the banner template's size. shareScore uses rankLeftRatio to size the score
     * card. composeShareImage uses rankHeightRatio and rankTopRatio for its x and rankWidthRatio
     * for its y.
     */
    private class ShareRankRatios {
        val rankHeightRatio = 0.58
        val rankWidthRatio = 0.38
        val rankLeftRatio = 0.56
        val rankTopRatio = 0.32
    }

    /**
     * Fractions of the template for the score text: xRatio and yRatio place it, and textSizeRatio
     * sets the font size from the template height.
     */
    private class ShareTitleRatios {
        val xRatio = 0.35
        val yRatio = 0.093
        val textSizeRatio = 0.065
    }

    /**
     * Throws and catches a CGPException so that ErrorLogger.logException gets an exception whose
     * stack trace points at the caller.
     */
    internal fun reportError() {
        try {
            throw CGPException("CGPException")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Sound stops on every click, but clicks within 1000 ms of the last accepted one are dropped
     * after that. For example, a click at 1500 ms after one at 800 ms is ignored.
     */
    override fun onClick(view: View) {
        SoundPlayer.stop()

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
        lastClickTime = SystemClock.elapsedRealtime()
        // Stops the timers and the event logger before any branch, so the lobby button ends them
        // even when the socket is down.
        try {
            GameTimers.stop()
            ScreenEventLogger.stop()
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e)
        }
        when (view.id) {
            R.id.btn_lobby -> try {
                // Without a connected socket, the click only starts a reconnect and does not leave
                // the screen.
                if (getAppHelper().socket.isConnected()) {
                    ErrorLogger.log("Clicked on Play Online and socket is Connected from winning screen")
                    // Signup data must be non-empty before leaving. Otherwise a reconnect is
                    // started.
                    if (getAppHelper().userData.getSignupData() != null && getAppHelper().userData.getSignupData().length > 0) {
                        ErrorLogger.log("Clicked on Play Online and Opening Activity")
                        // With prizes hidden, the lobby intent comes from DeviceUtils; otherwise
                        // ActivityTournamentLobby opens.
                        val intent = if (DeviceUtils.isPrizeHidden(this)) {
                            DeviceUtils.getLobbyIntent(applicationContext)
                        }  else Intent(applicationContext, ActivityTournamentLobby::class.java)
                        intent.putExtra("isLudoMode", true)
                        intent.putExtra("gameName", Constants.GAME_NAME.NINJA.toString())
                        // A daily challenge counts only when the status is a Success that carries
                        // a DailyChallenge.
                        val challengeStatus = ChallengeManager.challengeStatus.value
                        var challenge: DailyChallenge? = null
                        if (challengeStatus is Resource.Success) {
                            challenge = challengeStatus.data as DailyChallenge?
                        }
                        // A COMPLETED challenge adds "dcid" unless the stored challenge data
                        // already has this user's uid and this challenge's id. For example, a
                        // stored dcid from an older challenge differs and adds the extra.
                        if (challenge != null && challenge.status == ChallengeState.COMPLETED) {
                            val myUid = UserSession2.getUid()
                            val session = JSONObject(UserSession2.getDailyChallengeData())
                            if (!TextUtils.equals(myUid, session.optString("uid"))
                                || !TextUtils.equals(challenge._id, session.optString("dcid")))
                            {
                                intent.putExtra("dcid", challenge._id)
                            }
                        }
                        launchActivity(intent, true)
                    } else {
                        ErrorLogger.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                        getAppHelper().socket.reconnect(getString(R.string.reconnecting))
                    }
                    // The lobby analytics event is pushed only on the connected-socket path,
                    // whether or not the lobby opened.
                    AnalyticsManager.getInstance().getTracker(applicationContext).pushEvent(if (hasShareCode)
                                                       AnalyticsManager.getInstance().lobbyClickShareCodeEvent
                                                   else AnalyticsManager.getInstance().lobbyClickEvent,
                                                   hashMapOf(
                                                       "un" to UserSession2.getUserName().toString(),
                                                       "uid" to UserSession2.getUid().toString(),
                                                       "packageName" to "in.ludo.supremegold",
                                                       "gameName" to Constants.GAME_NAME.NINJA.name
                                                   ))
                } else {
                    ErrorLogger.log("Calling socket connection from Dashboard on Play Online Check")
                    getAppHelper().socket.reconnect(getString(R.string.reconnecting))
                }
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }
            // These ids map to share targets here: 1 uses the package-restricted send intent, 2
            // uses the ShareDialog, and 3 uses a plain chooser.
            R.id.commonShare -> shareScore(2)
            R.id.fbShare -> shareScore(3)
            R.id.whatsAppShare -> shareScore(1)
        }
    }

    // scales a value given for a 720px wide base layout to the current screen width
    fun scaleDimen(ratioToSpriteValue: Int): Int = getAppHelper().screenWidth * ratioToSpriteValue / 720

    /**
     * Shows progress, builds the share image once, and passes it to shareImage, which dismisses
     * the progress. Any exception dismisses the progress and is logged.
     */
    fun shareScore(app: Int) {
        showProgress(getString(R.string.please_wait))

        try {
            // build bitmap
            if (shareBitmap == null) {
                // The score card is captured from the view's drawing cache. If the cache is null,
                // no image is built and shareBitmap stays null.
                getBinding().scoreCardLayout.isDrawingCacheEnabled = true
                val viewBitmap = getBinding().scoreCardLayout.drawingCache
                if (viewBitmap != null) {
                    // A copy of the cache is made because resizeBitmap recycles the bitmap it is
                    // given.
                    val scoreBitmap = Bitmap.createBitmap(viewBitmap)
                    val templateBitmap = BitmapFactory.decodeResource(resources, R.drawable.share_banner_template)
                    val rankBitmapRatioWHAspect: Float = scoreBitmap.width.toFloat() / scoreBitmap.height
                    // The card's width target is a fraction of the template height. For example, a
                    // 1000x500 template gives (500*0.56).toInt() = 280.
                    val rankBitmapWidth = (templateBitmap.height * rankRatios.rankLeftRatio).toInt()
                    var rankBitmapHeight: Int = rankBitmapWidth
                    // The other side is 280 times the card's width/height ratio. For example, a
                    // 600x300 card gives ratio 2.0 and 560.
                    rankBitmapHeight = (rankBitmapRatioWHAspect * rankBitmapHeight).toInt()
                    // Passes 560 as newWidth and 280 as newHeight, so in the example the card
                    // becomes 560x280.
                    val scoreBitmapResize = resizeBitmap(scoreBitmap, rankBitmapHeight, rankBitmapWidth)
                    // The text size is template height times 0.065. For example, a 500px-tall
                    // template gives 32.5.
                    val textBitmap = createTextBitmap((templateBitmap.height * titleRatios.textSizeRatio).toFloat(), Color.WHITE)
                    // The result is cached in shareBitmap, so later shares reuse this image.
                    shareBitmap = composeShareImage(templateBitmap, scoreBitmapResize, textBitmap)
                }
            }
            shareImage(shareBitmap, app)
        } catch (e: Exception) {
            dismissProgressBar()
            ErrorLogger.logException(e)
        }
    }

    /**
     * Draws the template, then the resized score card, then the score text, all onto a new bitmap
     * with the template's size and config.
     */
    fun composeShareImage(templateBitmap: Bitmap, scoreBitmapResize: Bitmap, textBitmap: Bitmap?): Bitmap {
        val ret : Bitmap = Bitmap.createBitmap(templateBitmap.width, templateBitmap.height, templateBitmap.config)
        val canvas = Canvas(ret)
        canvas.drawBitmap(templateBitmap, Matrix(), null)
        // For example, with a 1000px-wide template and a 560px card, x = 1000*0.58 + (1000*0.32 -
        // 560)/2 = 580 - 120 = 460.
        val x : Float = (templateBitmap.width * rankRatios.rankHeightRatio + (templateBitmap.width * rankRatios.rankTopRatio - scoreBitmapResize.width) / 2).toFloat()
        // overlayOffset / 2 is integer division. For example, with a 500px-tall template and an
        // offset of 0, y = 500*0.38 = 190.
        val y : Float = (templateBitmap.height * rankRatios.rankWidthRatio).toFloat() - overlayOffset / 2
        // For example, with a 1000x500 template the text starts at x = 350 and y = 46.5.
        val textX : Float = (templateBitmap.width * titleRatios.xRatio).toFloat()
        val textY : Float = (templateBitmap.height * titleRatios.yRatio).toFloat()
        canvas.drawBitmap(scoreBitmapResize, x, y, null)
        // textBitmap must be non-null; a null value throws here.
        canvas.drawBitmap(textBitmap!!, textX, textY, null)
        return ret
    }

    /**
     * Makes a bitmap just large enough for scoreText in the aller font and draws the text on it.
     */
    fun createTextBitmap(rectTextSize: Float, color: Int): Bitmap {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = rectTextSize
        textPaint.color = color
        textPaint.typeface = ResourcesCompat.getFont(this, R.font.aller)
        textPaint.textAlign = Paint.Align.LEFT
        // ascent() is negative, so negating it gives the distance from the top to the baseline.
        val baseline = -textPaint.ascent()
        // Sizes are rounded by adding 0.5 and truncating. For example, a text width of 57.3 gives
        // 57. An empty scoreText gives zero width, which createBitmap rejects with an exception
        // that shareScore's catch logs.
        val image = Bitmap.createBitmap(
            (textPaint.measureText(scoreText) + 0.5f).toInt(),
            (baseline + textPaint.descent() + 0.5f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(image)
        canvas.drawText(scoreText, 0f, baseline, textPaint)
        return image
    }

    /**
     * Scales bm to newWidth x newHeight with a matrix and returns a new bitmap. The input is
     * recycled, so callers must not use bm afterwards.
     */
    fun resizeBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        // For example, 600x300 scaled to 560x280 gives scale factors of about 0.933 on both axes.
        val scaleWidth = (newWidth.toFloat() / width)
        val scaleHeight = (newHeight.toFloat() / height)
        // CREATE A MATRIX FOR THE MANIPULATION
        val matrix = Matrix()
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight)

        // "RECREATE" THE NEW BITMAP
        val resizedBitmap = Bitmap.createBitmap(
            bm, 0, 0, width, height, matrix, false
        )
        bm.recycle()
        return resizedBitmap
    }

    /**
     * Dismisses the progress started by shareScore, then shares on one of two paths. Target 2 uses
     * the ShareDialog with a caption. Any other target sends the saved file through a chooser. A
     * share event tagged with the target is logged either way.
     */
    fun shareImage(shareBitmap: Bitmap?, i: Int) {
        // This value only gates adding the share message as EXTRA_TEXT on the intent path.
        val prefs = (applicationContext as ZupeeApplication).sessionManager
        dismissProgressBar()
        if (i == 2) {
            val photo: SharePhoto = SharePhoto.Builder()
                .setCaption(shareMessage)
                .setBitmap(shareBitmap)
                .build()
            val content = ShareMediaContent.Builder().addMedium(photo).build()
            ShareDialog(this).show(content, ShareDialog.Mode.AUTOMATIC)
        } else {
            // The image goes through a content URI from saveShareImage. If saving failed,
            // EXTRA_STREAM is null.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            val bmpUri = saveShareImage(shareBitmap)
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri)
            // Target 1 limits the intent to the com.whatsapp package, so its chooser lists only
            // that app.
            if (i == 1) intent.setPackage("com.whatsapp")
            if (prefs != null) intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            // A missing target app raises ActivityNotFoundException, which is logged and not shown
            // to the player.
            try {
                startActivity(Intent.createChooser(intent, "Share you score..."))
            } catch (e: ActivityNotFoundException) {
                ErrorLogger.logException(e)
            }
        }
        // For example, target 3 is logged as "others".
        val shareType = when (i) {
            1 -> "whatsapp"
            2 -> "fb"
            else -> "others"
        }
        val params = hashMapOf<String, Any>()
            params["uid"] = UserSession2.getUid()
            params["packageName"] = "in.ludo.supremegold"
            params["date"] = Date(TimeUtils.currentTime())
            params["t"] = shareType
            params["gameName"] = Constants.GAME_NAME.NINJA.name
        AnalyticsManager.getInstance().getTracker(this).pushEvent(AnalyticsManager.getInstance().shareEvent, params)
    }

    /**
     * Writes the image as a JPEG at quality 100 to the app-share folder under filesDir and returns
     * a FileProvider URI for it. On an IOException it returns null.
     */
    private fun saveShareImage(image: Bitmap?): Uri? {
        var bmpUri: Uri? = null
        // images folder
        val folder = File(this.filesDir, "app-share")
        if (!folder.exists())
        folder.mkdirs()
        // The same file name is reused, so each share overwrites the previous scorecard.jpg.
        val file = File(folder, "scorecard.jpg")
        try {
            val out = FileOutputStream(file)
            /* Compress bitmap */image?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            val packageName = "in.ludo.supremegold"
            // The authority must match a FileProvider declared in the manifest as
            // "<package>.provider". If no provider matches, getUriForFile throws.
            bmpUri = FileProvider.getUriForFile(this,
                                    String.format("%s.provider", packageName),
                                    file)
        } catch (e: IOException) {
            ErrorLogger.logException(e)
        }
        return bmpUri
    }

    /**
     * optString and optInt give "" and 0 for missing fields. Rounds are saved when either dcid or
     * totalRounds is present, and completedRounds defaults to 0.
     */
    fun saveChallengeRounds(data: JSONObject) {
        val dcid = data.optString("dcid")
        val totalRounds = data.optInt("totalRounds")
        val playedRounds = data.optInt("completedRounds")
        if (!TextUtils.isEmpty(dcid) || totalRounds != 0) {
            ChallengeManager.saveRounds(dcid, totalRounds, playedRounds)
        }
    }

}
