/*
 * Shows a player's results after a multi-round game: players sorted by rank, the player's own
 * headline, progress through the rounds, a countdown to the next round and the last winner. Intent
 * extras supply the result JSON and the game name, and renderResults fills the views from them.
 * When the countdown ends, startProgressPolling asks the server up to four times for rejoin info.
 * handleRejoinInfo then connects the gameplay socket, and on authentication the game screen opens.
 * Both interval pollers live in the base class's disposables, which onAuthenticated clears. The
 * static uiHandler is set in initHandler and cleared in onDestroy.
 */
package `in`.cyritro.core

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import com.bros.block.R
import `in`.cyritro.core.utils.Constants
import `in`.cyritro.core.utils.customviews.customCountdownView.CountdownView
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AnalyticsManager
import unnamed.ChallengeManager
import cn.iwgang.countdownview.DynamicConfig
import unnamed.DeviceUtils
import unnamed.ErrorLogger
import unnamed.GameManager
import unnamed.GamePlayServerInfo
import unnamed.GameApi
import unnamed.GameSocketListener
import unnamed.GameTimers
import com.bumptech.glide.Glide
import unnamed.ImageLoader2
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.JsonBuilders
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import unnamed.ResourceCompat
import unnamed.RetryCounter
import unnamed.RoundWinnerBinding
import io.reactivex.rxjava3.core.Observable
import unnamed.ScreenEventLogger
import unnamed.SoundPlayer
import androidx.core.text.HtmlCompat
import unnamed.TimeUtils
import unnamed.UserSession2

/**
 * Also acts as the click listener for the play-online button, which setupViews registers.
 */
class RoundWinnerActivity : BaseActivityKotlin<RoundWinnerBinding>(), View.OnClickListener {
    private val imageLoader = ImageLoader2.init()
    /**
     * Held so onDestroy can stop the timer and drop the view reference. configureCountdown returns
     * early while this is null.
     */
    private var countdownView: CountdownView? = null
    private var isReplay = false
    /**
     * Filled with every "_id" from the sorted "pi" array. renderResults checks it for the current
     * user to choose between GameTimers and ScreenEventLogger.
     */
    private val playerIds = ArrayList<String>()
    /**
     * Kept as a field so the listener set on the gameplay socket stays referenced by this
     * activity.
     */
    private var socketListener: GameSocketListener? = null
    /**
     * Defaults to LUDO when the intent has no "gameName" extra.
     */
    var gameName = Constants.GAME_NAME.LUDO

    override fun inflateBinding(inflater: LayoutInflater): RoundWinnerBinding = RoundWinnerBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        countdownView = getBinding().countdownView

        var signupData: String?
        try {
            // The JSON string read here is the one renderResults parses. A null extra skips
            // rendering but not the analytics event.
            signupData = intent.getStringExtra("data")
            if (intent.hasExtra("gameName")) {
                // An unknown name makes valueOf throw. The catch below then logs it and skips view
                // setup, rendering and the viewed event.
                gameName = Constants.GAME_NAME.valueOf(intent.getStringExtra("gameName")!!)
            }

            // Runs before rendering so the static handler is set while the screen is built.
            this.initHandler()
            this.setupViews()

            if (signupData != null) {
                this.renderResults(signupData)
            }

            val eventProperties: MutableMap<String, Any> = HashMap<String, Any>()
            eventProperties["un"] = UserSession2.getUserName()
            eventProperties["uid"] = UserSession2.getUserId()
            eventProperties["packageName"] = "com.example.game"
            eventProperties["gameName"] = gameName.name
            // The event type follows isReplay, and the properties carry user name, user id, a
            // fixed package name and the game name.
            AnalyticsManager.getInstance().getClient(applicationContext).pushEvent(if (isReplay) AnalyticsManager.getInstance().replayRoundWinnerViewedEvent else AnalyticsManager.getInstance().roundWinnerViewedEvent, eventProperties)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
        // Runs outside the try, so it happens even if parsing the extras failed.
        ChallengeManager.lastActiveTime = TimeUtils.currentTime()

        if (!getConnectionManager().lobbySocket.isConnected()) {
            getConnectionManager().lobbySocket.connect(getString(R.string.reconnecting))
        }

        // Every 5 seconds logs network and lobby socket state. It keeps running until the
        // disposables are cleared, either on gameplay authentication or by the base class.
        getDisposables().add(Observable.interval(5, TimeUnit.SECONDS).subscribe { aLong -> this.onPollTick(aLong) })
    }

    private fun onPollTick(aLong: Long?) {
        this.logConnectionState()
    }

    /**
     * Picks which units the countdown shows from the remaining time, wires the tick and end
     * listeners, and starts it. For example, 2 days shows days and hours, 3 hours shows hours and
     * minutes, and 90,000 ms shows minutes and seconds.
     */
    private fun configureCountdown(milliSec: Long) {
        ErrorLogger.log("Configure count down called")
        val countdown: CountdownView = countdownView ?: return

        val t24hours = 1000L * 60 * 60 * 24
        val t1hour = 1000L * 60 * 60

        when {
            milliSec > t24hours -> {
                countdown.customTimeShow(true, true, false, false, false)

                val config = DynamicConfig.Builder()
                config.setSuffixDay("d")
                config.setSuffixHour("h")
                config.setShowDay(true)
                config.setShowHour(true)
                countdown.dynamicShow(config.build())
            }
            milliSec < t24hours && milliSec > t1hour -> {
                countdown.customTimeShow(false, true, true, false, false)

                val config = DynamicConfig.Builder()
                config.setSuffixHour("h")
                config.setSuffixMinute("m")
                config.setShowHour(true)
                config.setShowMinute(true)
                countdown.dynamicShow(config.build())
            }
            milliSec < t1hour -> {
                countdown.customTimeShow(false, false, true, true, false)
                val config = DynamicConfig.Builder()
                config.setSuffixMinute("m")
                config.setSuffixSecond("s")
                config.setTimeTextColor(-1)
                config.setSuffixTextColor(-1)
                config.setShowMinute(true)
                config.setShowSecond(true)
                countdown.dynamicShow(config.build())
            }
        }

        // renderResults passes 0 when the start time has already passed. In that case polling
        // starts right away, and the countdown is still started below.
        if (milliSec <= 0) {
            ErrorLogger.log("Countdown already zero, poll directly")
            this.startProgressPolling()
        }

        // The interval listener fires every second until onCountdownTick removes it.
        countdown.setOnCountdownIntervalListener(1000) { given0, given1 -> this.onCountdownTick(countdown = countdown, view = given0, remainingMilliSec = given1) }

        countdown.setOnCountdownEndListener { given0 -> this.onCountdownEnd(view = given0) }

        countdown.start(milliSec)
    }

    /**
     * Once under 60,000 ms remain, the icon and the minute/second text switch to the end-of-timer
     * colour. The listener is then removed so the restyle happens only once.
     */
    private fun onCountdownTick(countdown: CountdownView, view: CountdownView, remainingMilliSec: Long) {
        if (remainingMilliSec < 1000 * 60) {
            ErrorLogger.log("Change Timer Color")
            this.getBinding().timerIcon.setImageResource(R.drawable.clock_icon_red)

            val config = DynamicConfig.Builder()
            config.setSuffixMinute("m")
            config.setSuffixSecond("s")
            config.setTimeTextColor(ResourceCompat.getColor(this, R.color.tournament_timer_end))
            config.setSuffixTextColor(ResourceCompat.getColor(this, R.color.tournament_timer_end))
            config.setShowMinute(true)
            config.setShowSecond(true)
            countdown.dynamicShow(config.build())

            // Removing the listener keeps the restyle and the log line from repeating every
            // second.
            view.setOnCountdownIntervalListener(1000, null)
        }
    }

    private fun onCountdownEnd(view: CountdownView) {
        ErrorLogger.log("Countdown reached zero")
        this.startProgressPolling()
    }

    /**
     * Shows the loader and polls the user's progress endpoint four times, 4 seconds apart: at 4,
     * 8, 12 and 16 s. Each response goes to handleRejoinInfo.
     */
    private fun startProgressPolling() {
        val retryCounter = RetryCounter()
        this.showLoader(getString(R.string.reconnecting))
        // Added to the shared disposables so onAuthenticated's clear() stops any remaining polls.
        getDisposables()
                .add(
                        Observable.interval(4, TimeUnit.SECONDS)
                                .take(4)
                                .doOnNext { aLong -> this.updateRetryCount(retryCounter, aLong) }
                                .flatMap { _ ->
                                    Observable.fromSingle(Single.create<JsonObject> { subscriber -> GameApi.fetchMttUserProgress(gameName.name, subscriber) })
                                }
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        { obj -> this.handleProgressResponse(retryCounter, obj) },
                                        { throwable -> this.onProgressPollError(throwable) }))
    }

    /**
     * The loader stays up through the early polls. It is hidden once the counter reads 3, which
     * the fourth and last tick sets. If no poll leads to authentication, the loader goes away
     * here.
     */
    private fun handleProgressResponse(retry: RetryCounter, response: JsonObject) {
        ErrorLogger.log("Mtt User Progress Poll: $response")
        if (retry.count == 3) {
            this.hideLoader()
        }
        this.handleRejoinInfo(response)
    }

    /**
     * Any error ends the whole interval chain, so polling stops after the first failure.
     */
    private fun onProgressPollError(err: Throwable) {
        ErrorLogger.log("Mtt User Progress Poll:  ${err.message}")
        this.hideLoader()
    }

    private fun logConnectionState() {
        ErrorLogger.log("internet connected =" + this.isNetworkConnected() + " socket connected = " + getConnectionManager().lobbySocket.isConnected())
    }

    /**
     * interval emits 0, 1, 2, 3 under take(4), so the count tracks which poll is in flight.
     */
    private fun updateRetryCount(retry: RetryCounter, aLong: Long) {
        retry.count = aLong.toInt()
    }

    /**
     * Moves the runner image along the bar in proportion to progress. For example, progress 2 of
     * max 5 on a 500 px bar with a 40 px image gives 2*500/5 + 40/2 = 220. The arithmetic is
     * integer, so fractions are dropped before the float conversion.
     */
    private fun positionProgressThumb(binding: RoundWinnerBinding) {
        binding.runnerImage.viewTreeObserver.removeOnGlobalLayoutListener(null)
        val x = (binding.roundProgressBar.progress * binding.roundProgressBar.width / binding.roundProgressBar.max + binding.runnerImage.width / 2)
        binding.runnerImage.x = x.toFloat()
    }

    private fun setupViews() {
        with(getBinding()){
            playOnlineButton.setOnClickListener(this@RoundWinnerActivity)

            // In the alternate lobby the prize header stays hidden. renderResults also hides it
            // unconditionally.
            if(DeviceUtils.useAlternateLobby(this@RoundWinnerActivity)){
                prizeHeader.visibility = View.GONE
            }
        }
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // No active network gives null, which counts as not connected.
        return info?.isConnected ?: false
    }

    // Players without a "w" rank sort after ranked ones: "left" as 100, "loser" as 101
    private class RankComparator : Comparator<JSONObject> {

        private val sortKey = "w"

        /**
         * Orders by the key computed for each side. For example, w=2 against status "left"
         * compares 2 with 100, so the ranked player comes first. A player with neither "w" nor
         * "left"/"loser" gets 0 and sorts before every positive rank.
         */
        override fun compare(a: JSONObject, b: JSONObject): Int {
            val valA: Int

            try {
                valA = if (a.has(sortKey))
                    a.getInt(sortKey)
                else if (a.optString("status") == "left")
                    100
                else if (a.optString("status") == "loser")
                    101
                else
                    0

            } catch (e: JSONException) {
                // If a's value can't be read, the pair is reported equal.
                return 0
            }

            val valB: Int

            try {
                valB = if (b.has(sortKey))
                    b.getInt(sortKey)
                else if (b.optString("status") == "left")
                    100
                else if (b.optString("status") == "loser")
                    101
                else
                    0

            } catch (e: JSONException) {
                // If only b fails, a is compared against 0.
                return Integer.valueOf(valA)!!.compareTo(0)
            }

            return Integer.valueOf(valA)!!.compareTo(valB)
        }
    }

    /**
     * Returns a new array in rank order and leaves the input untouched. Entries that aren't JSON
     * objects are logged and skipped while copying.
     */
    private fun sortPlayersByRank(piArray: JSONArray): JSONArray {
        val winnerArray = JSONArray()

        val tempList : MutableList<JSONObject> = ArrayList()
        val count = piArray.length()
        for (i in 0 until count) {
            try {
                tempList.add(piArray.getJSONObject(i))
            } catch (e: JSONException) {
                ErrorLogger.logException(e)
            }

        }

        // Collections.sort is stable, so players with equal keys keep their order from the server.
        Collections.sort(tempList, RankComparator())

        for (i in 0 until count) {
            winnerArray.put(tempList[i])
        }
        return winnerArray
    }


    private fun formatRank(rank: Int): CharSequence {
        // Values of 0 and above go through DeviceUtils.getRankString as HTML. Negative ranks show
        // a dash.
        return if (rank > -1) HtmlCompat.fromHtml(DeviceUtils.getRankString(rank), 63) else "-"
    }

    /**
     * Acts only on a successful response whose rejoinInfo says the game can be joined and carries
     * a gameplay server. Any missing "rejoinInfo" or other parse error is caught and logged.
     */
    private fun handleRejoinInfo(jsonObj: JsonObject) {
        try {

            val responseObj = JSONObject(jsonObj.toString())

            if (!responseObj.optBoolean("success"))
                return

            val data = responseObj.optJSONObject("data") ?: return

            ErrorLogger.log("data not null")

            // getJSONObject throws when the key is absent, so a response without rejoinInfo ends
            // in the catch below.
            val rejoinInfo = data.getJSONObject("rejoinInfo")

            val gameplayServer = rejoinInfo.optJSONObject("gameplayServer")

            if (rejoinInfo.optBoolean("isJoinable") && gameplayServer != null) {

                ErrorLogger.log("isJoinable true and gameplay server = $gameplayServer")

                val serverInfo = GamePlayServerInfo.fromJson(gameplayServer)

                val gameplayUrl = serverInfo.getGamePlaySocketUrl()
                // Without a socket URL there is nothing to connect to, so the attempt stops here
                // with a logged exception.
                if (TextUtils.isEmpty(gameplayUrl)) {
                    ErrorLogger.logException(Exception("gameplay url empty"))
                    return
                }

                getConnectionManager().setGameplayUrl(gameplayUrl)

                // -1 means the server sent no value, so the socket keeps its current setting.
                if (serverInfo.ng_idx != -1)
                    getConnectionManager().gameplaySocket.ngIdx = serverInfo.ng_idx

                if (!TextUtils.isEmpty(serverInfo.ng_ipx))
                    getConnectionManager().gameplaySocket.ngIpx = serverInfo.ng_ipx

                ErrorLogger.log("trying socket connection")
                socketListener = object : GameSocketListener {
                    override fun onConnected() {
                        ErrorLogger.log("Connection established in RoundWinner Screen")
                    }

                    override fun onConnectionFailed() {
                        ErrorLogger.log("Connection Failed in RoundWinner Screen")
                    }

                    override fun onAuthenticated() {
                        // Clearing stops the progress polls and the 5-second connection logger
                        // before leaving this screen.
                        getDisposables().clear()
                        this@RoundWinnerActivity.hideLoader()
                        ErrorLogger.log("Connection Authenticated in RoundWinner Screen")
                        // A destroyed activity must not start the next screen, so the callback
                        // returns once the lifecycle has dropped below CREATED.
                        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED))
                            return
                        if (DeviceUtils.canStartGame(this@RoundWinnerActivity)) {

                            val finalIntent: Intent = GameManager.getGamePlayIntent(this@RoundWinnerActivity, serverInfo.gameName)

                            // The game screen receives only the tournament id under "mttid",
                            // wrapped in the "data" extra. A missing id becomes 0 via optLong.
                            val jsonObject = JsonBuilders.json { put("mttid", rejoinInfo.optLong("mttid")) }
                            finalIntent.putExtra("_ip", false)
                            finalIntent.putExtra("en", "JOIN_MT_TOURNAMENT_TABLE")
                            finalIntent.putExtra("data", jsonObject.toString())
                            finalIntent.putExtra("gameServerUrl", gameplayUrl)
                            finalIntent.putExtra("isOnline", true)
                            this@RoundWinnerActivity.startNextActivity(finalIntent, true)
                        }
                    }
                }
                // The listener is attached before connect so no connection event is missed.
                getConnectionManager().gameplaySocket.setSocketListener(socketListener!!)
                getConnectionManager().gameplaySocket.connect(resources.getString(R.string.gp_connecting))
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Builds the screen from the "data" object of the signup JSON: the "pi" player list, the "rpi"
     * round progress and "lastMTTWinnerInfo". A missing "data" or a malformed player entry is
     * logged and ends rendering at that point.
     */
    private fun renderResults(data: String) {
        try {
            val jsonObject = JSONObject(data)
            val rData = jsonObject.getJSONObject("data")

            val binding = getBinding()

            // Everything optional starts hidden, and each section below turns its own views back
            // on only when its key is present.
            binding.rank1LayoutGroup.visibility = View.GONE
            binding.prizeHeader.visibility = View.GONE
            binding.topHeading.visibility = View.GONE
            binding.topSubHeading.visibility = View.GONE
            binding.scoreHeader.visibility = View.GONE

            if (rData.has("pi")) {
                binding.topHeading.visibility = View.VISIBLE
                binding.scoreHeader.visibility = View.VISIBLE

                val piArray = rData.getJSONArray("pi")
                val piArrayAfterSort = sortPlayersByRank(piArray)
                logDebug("_AFTRE SORT ::: $piArrayAfterSort")

                for (i  in 0 until  piArrayAfterSort.length()) {
                    val p = piArrayAfterSort.getJSONObject(i)

                    // Every player is recorded, including those who left, so the later check sees
                    // the current user even without a visible row.
                    playerIds.add(p.getString("_id"))

                    if (p.getString("_id").equals(UserSession2.getUserId())) {
                        val screenTitle = p.optString("screenTitle")
                        // The server title may hold a "<br>": the text before it becomes the
                        // heading, and the text after it becomes the sub-heading. Any further
                        // parts are ignored.
                        val parts = screenTitle.split("<br>", ignoreCase = true)

                        if (parts.isNotEmpty()) {
                            binding.topHeading.text = HtmlCompat.fromHtml(parts[0], 63)
                            if (parts.size > 1) {
                                binding.topSubHeading.visibility = View.VISIBLE
                                binding.topSubHeading.text = HtmlCompat.fromHtml(parts[1], 63)
                            }
                        }

                        @Suppress("UNUSED_VARIABLE")
                        val userCredits = p.getInt("chips").toString() + ""

                        val winLossDescription = DeviceUtils.getWinLossDescription(p)

                        // A null description hides the view, so stale text never shows.
                        if (winLossDescription == null) {
                            binding.winLossDescription.root.visibility = View.GONE
                        } else {
                            binding.winLossDescription.root.visibility = View.VISIBLE
                            binding.winLossDescription.root.text = winLossDescription
                        }
                    }

                    // Only players with a rank who haven't left get a row. Ranks 1 to 3 map to
                    // their own rows, and any other rank, 0 included, goes to the fourth row.
                    if (p.has("w") && p.optString("status") != "left") {

                        val drawable = ResourceCompat.getDrawable(this@RoundWinnerActivity, R.drawable.bg_results_you)

                        when (p.getInt("w")) {
                            // Row 1 shows "-" when the score is negative. The other rows show the
                            // "left" text instead.
                            1 -> bindRankRow(p, "-", drawable, binding.rank1Layout, binding.user1, binding.rank1, binding.userName1, binding.score1, binding.prize1, binding.rank1LayoutGroup)
                            2 -> bindRankRow(p, getString(R.string.cg_left), drawable, binding.rank2Layout, binding.user2, binding.rank2, binding.userName2, binding.score2, binding.prize2, binding.rank2LayoutGroup)
                            3 -> bindRankRow(p, getString(R.string.cg_left), drawable, binding.rank3Layout, binding.user3, binding.rank3, binding.userName3, binding.score3, binding.prize3, binding.rank3LayoutGroup)
                            else -> bindRankRow(p, getString(R.string.cg_left), drawable, binding.rank4Layout, binding.user4, binding.rank4, binding.userName4, binding.score4, binding.prize4, binding.rank4LayoutGroup)
                        }

                    }


                }
            }

            if (rData.has("rpi")) {
                val rpi = rData.getJSONObject("rpi")

                if (rpi.optBoolean("isRoundWon", false)) {
                    binding.winnerGroup.visibility = View.VISIBLE
                    binding.roundLostGroup.visibility = View.GONE

                    Glide.with(this).asDrawable().load(R.drawable.running).into(binding.runnerImage)
                    // Max and progress come from the round counts, and missing values fall back to
                    // 0 via optInt.
                    binding.roundProgressBar.max = rpi.optInt("totalRoundsCount")

                    binding.roundProgressBar.setProgress(rpi.optInt("completedRoundsCount"))

                    // The runner can only be placed after layout, when the bar and image widths
                    // are known.
                    binding.runnerImage.viewTreeObserver.addOnGlobalLayoutListener { this.positionProgressThumb(binding) }

                    binding.roundProgressTitle.text = rpi.optString("roundProgressTitle")
                    binding.nextRoundStartTitle.text = rpi.optString("nextRoundStartTitle")




                    // Converts the absolute start time into remaining milliseconds, clamped at 0.
                    // A start 90 s away gives 90,000. A past or missing time gives 0, which
                    // configureCountdown treats as already due.
                    val nextRoundStartTime = if (rpi.optLong("nextRoundStartTime") > TimeUtils.currentTime())
                        rpi.optLong("nextRoundStartTime") - TimeUtils.currentTime()
                    else
                        0L

                    this.configureCountdown(nextRoundStartTime)
                } else {
                    binding.winnerGroup.visibility = View.GONE
                    binding.roundLostGroup.visibility = View.VISIBLE

                    binding.roundLostTitle.text = rpi.optString("roundLostTitle")
                }
            }

            val lastMTTWinnerInfo = rData.optJSONObject("lastMTTWinnerInfo")

            if (lastMTTWinnerInfo != null) {
                binding.lastWinnerGroup.visibility = View.VISIBLE
                binding.lastWinnerHeader.text = lastMTTWinnerInfo.optString("header")
                binding.lastWinnerSubText.text = lastMTTWinnerInfo.optString("subText")

                imageLoader.loadImage(this, DeviceUtils.getProfilePicUrl(lastMTTWinnerInfo.optString("profilePicV1"), lastMTTWinnerInfo.optString("profilePic")), binding.lastWinnerPic)
            }

            // A user found in the player list starts GameTimers, and anyone else starts
            // ScreenEventLogger. onClick and onDestroy stop both.
            if (playerIds.contains(UserSession2.getUserId()))
                GameTimers.start(applicationContext)
            else
                ScreenEventLogger.start(applicationContext)

        } catch (e: JSONException) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Fills one ranked row. The current user's row gets the highlight drawable, the avatar URL is
     * taken from the "ppv1"/"pp" fields, and the prize text is shown only when both show and
     * showPrize are true. Every call in renderResults leaves showPrize false, so prizes stay
     * hidden.
     */
    private fun bindRankRow(obj: JSONObject, s: String, drawable: Drawable?, layout: View, avatar: ImageView, rankText: TextView, nameText: TextView, scoreText: TextView, prizeText: TextView, group: Group, show: Boolean = true, showPrize: Boolean = false) {
        val id = obj.optString("_id")

        // An empty id is never treated as the current user, even if the session id were empty too.
        if (id.isNotEmpty() && id == UserSession2.getUserId()) {
            if (drawable != null) {
                layout.background = drawable
            }
        }


        group.visibility = if (show) View.VISIBLE else View.GONE

        nameText.text = getConnectionManager().getDisplayName(obj.optString("un"))

        val img = DeviceUtils.getProfilePicUrl(obj.optString("ppv1"), obj.optString("pp"))

        imageLoader.loadImage( this,  img,  avatar)

        val score = obj.optInt("score")
        // optInt returns 0 for a missing score, so the number shows. Only negative scores fall
        // back to the caller's text.
        scoreText.text = if (score > -1) score.toString() else s


        // A missing "rank" becomes 0 through optInt, which formatRank still renders as a rank.
        rankText.text = formatRank(obj.optInt("rank"))

        prizeText.visibility = if (showPrize && show) View.VISIBLE else View.GONE
    }

    /**
     * Back is swallowed, so the player can leave only through the play-online button or an
     * automatic move to the game.
     */
    override fun onBackPressed() {
        //Do nothing
    }

    private var lastClickTime: Long = 0

    /**
     * The click sound plays on every tap, but taps within 1 s of the last accepted one are
     * dropped. Accepted taps stop both timers before acting.
     */
    override fun onClick(v: View) {
        SoundPlayer.playClickSound()

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        try {
            GameTimers.stop()
            ScreenEventLogger.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        when (v) {
            getBinding().playOnlineButton -> if (getConnectionManager().lobbySocket.isConnected()) {
                ErrorLogger.log("Clicked on Play Online and socket is Connected from winning screen")
                // The lobby opens only with non-empty signup data. Otherwise the lobby socket
                // reconnects and the player must tap again.
                if (getConnectionManager().signupStore.getSignupData() != null && getConnectionManager().signupStore.getSignupData().length > 0) {
                    ErrorLogger.log("Clicked on Play Online and Opening Activity")
                    val intent: Intent = if (DeviceUtils.useAlternateLobby(this@RoundWinnerActivity)){
                        DeviceUtils.getLobbyIntent(applicationContext)
                    } else {
                        Intent(applicationContext, ActivityTournamentLobby::class.java)
                    }

                    // Set on both the alternate lobby intent and the tournament lobby intent.
                    intent.putExtra("isLudoMode", true)
                    startNextActivity(intent, true)
                } else {
                    ErrorLogger.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                    getConnectionManager().lobbySocket.connect(getString(R.string.reconnecting))
                }

                val eventProperties: MutableMap<String, Any> = HashMap<String, Any>()
                eventProperties["un"] = UserSession2.getUserName()
                eventProperties["uid"] = UserSession2.getUserId()
                eventProperties["packageName"] = "com.example.game"
                eventProperties["gameName"] = gameName.name
                // The event is sent only while the lobby socket is connected, whether the lobby
                // opened or a reconnect was started.
                AnalyticsManager.getInstance().getClient(applicationContext).pushEvent(if (isReplay) AnalyticsManager.getInstance().replayPlayOnlineClickedEvent else AnalyticsManager.getInstance().playOnlineClickedEvent, eventProperties)
            } else {
                ErrorLogger.log("Calling socket connection from Dashboard on Play Online Check")
                getConnectionManager().lobbySocket.connect(getString(R.string.reconnecting))
            }
        }
    }


    /**
     * Stops the countdown so its listeners can't fire after destruction. It also stops both timers
     * and clears the static handler so getHandler returns null.
     */
    override fun onDestroy() {
        countdownView?.stop()
        countdownView = null

        super.onDestroy()
        try {
            GameTimers.stop()
            ScreenEventLogger.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        RoundWinnerActivity.uiHandler = null

    }



    /**
     * The base class gets the first chance at the message. Only unhandled messages reach the codes
     * below, and the method returns false for them even when it acted.
     */
    override fun handleMessage(msg: Message): Boolean {
        @Suppress("LocalVariableName")
        val IS_CAUGHT: Boolean

        if (!super.handleMessage(msg)) {
            when (msg.what) {
                // Show the server's message
                70 -> try {
                    val res = JSONObject(msg.obj.toString())
                    val message = res.optString("message")
                    this@RoundWinnerActivity.showLoader(message)
                } catch (e: JSONException) {
                    ErrorLogger.logException(e)
                }

                // Hides the loader and sets a slide-out exit animation.
                71 -> {
                    this@RoundWinnerActivity.hideLoader()
                    this@RoundWinnerActivity.overridePendingTransition(0, android.R.anim.slide_out_right)
                }
            }

            IS_CAUGHT = false
        } else {
            IS_CAUGHT = true
        }
        return IS_CAUGHT

    }

    /**
     * After the base setup, exposes this activity's message handler through the static field so
     * getHandler can return it.
     */
    override fun initHandler() {
        super.initHandler()
        RoundWinnerActivity.uiHandler = getMessageHandler()
    }

    companion object {
        private var uiHandler: Handler? = null

        /**
         * Returns null before initHandler runs and after onDestroy, so callers must check for
         * null.
         */
        fun getHandler(): Handler? {
            return uiHandler
        }
    }
}
