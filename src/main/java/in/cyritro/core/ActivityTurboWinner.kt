/*
 * Shows the result screen after a Turbo game. It reads a players JSON from the launching intent,
 * fills up to four rank rows plus the current user's title, badge and chip amount, and plays
 * confetti unless the user's chips format to "0" without a w of 1. onCreate must set isMtt and
 * remoteConfig before setupUi, setupClickListeners and parsePlayersInfo, because the click setup
 * and the parsing both read them. A share tap snapshots the result card once, scales it onto a
 * banner template beside the rendered score, and keeps the result in shareBitmap. That bitmap then
 * goes to the Facebook ShareDialog or to an ACTION_SEND chooser. Bottom buttons go through a
 * debounced onClick that stops timers and pushes analytics, and handleMessage saves
 * daily-challenge round stats that arrive as JSON.
 */
package `in`.cyritro.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bros.block.R
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.widget.ShareDialog
import com.newrelic.agent.android.instrumentation.Instrumented
import com.startapp.sdk.adsbase.StartAppAd

import `in`.cyritro.core.model.ChallengeState
import `in`.cyritro.core.utils.Constants
import `in`.cyritro.core.utils.ZupeeApplication

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.AnalyticsLogger
import unnamed.AnalyticsManager
import unnamed.ChallengeManager
import unnamed.DailyChallenge
import unnamed.DeviceUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import unnamed.ErrorLogger
import unnamed.GameConfigManager
import unnamed.GameSocket
import unnamed.GameTimers
import com.bumptech.glide.Glide
import unnamed.ImageLoader2
import unnamed.Resource
import androidx.core.content.res.ResourcesCompat
import unnamed.ScreenEventLogger
import unnamed.ShareConfig
import unnamed.SoundPlayer
import androidx.core.text.HtmlCompat
import unnamed.TimeUtils
import unnamed.UserSession2
import unnamed.WinnerActivityBinding

@Instrumented
class ActivityTurboWinner : WinnerSuperActivity<WinnerActivityBinding>(), View.OnClickListener {

    /**
     * Share channel codes passed from the share buttons to shareScorecard and launchShare. Only
     * SHARE_FACEBOOK uses the SDK dialog; any other value takes the ACTION_SEND path, and
     * SHARE_WHATSAPP also pins the package.
     */
    val SHARE_WHATSAPP = 1
    val SHARE_FACEBOOK = 2
    val SHARE_OTHERS = 3
    val imageLoader = ImageLoader2.getInstance()
    /**
     * Collects every player's _id, in sorted order, as parsePlayersInfo walks the array.
     */
    var playerIds: ArrayList<String> = ArrayList()
    /**
     * Fractions of the banner template's size used by shareScorecard and composeBanner.
     * bannerLeftRatio and bannerWidthRatio define the horizontal slot the card is centred in, and
     * bannerTopRatio sets its top. avatarScaleRatio sets the card's height, overlayLeftRatio and
     * overlayTopRatio set the score text's top-left corner, and textSizeRatio sets the text size.
     */
    val bannerLeftRatio = 0.58
    val bannerTopRatio = 0.38
    val avatarScaleRatio = 0.56
    val bannerWidthRatio = 0.32
    val overlayLeftRatio = 0.35
    val overlayTopRatio = 0.093
    val textSizeRatio = 0.065
    /**
     * The current user's chips formatted with "#.##", so 12.5 gives "12.5" and 10.0 gives "10". It
     * is the only text renderTextBitmap draws, and the value "0" is one of the two conditions that
     * suppress confetti.
     */
    var scoreText: String = ""
    /**
     * Used as the Facebook caption and the ACTION_SEND text. It stays empty unless the current
     * user's entry carries shareMessage.
     */
    var shareMessage: String = ""
    /**
     * Starts true, so confetti plays unless the current user's row turns it off; it also plays if
     * the user is not in the list at all.
     */
    var showConfetti = true
    /**
     * Built on the first successful share and reused afterwards, so a later tap on any channel
     * sends the same image without snapshotting again.
     */
    var shareBitmap: Bitmap? = null
    /**
     * Selects the share-code variant of the screen, home and lobby analytics events.
     */
    var hasShareCode = false
    /**
     * Stays null if the config lookup throws or returns nothing. The checks compare it with true
     * and false explicitly, so a null config hides the daily-challenge button but does not hide
     * the share buttons.
     */
    var remoteConfig: ShareConfig? = null
    /**
     * Read from the intent's isMtt extra; together with showConfetti it relabels the lobby button
     * in parsePlayersInfo.
     */
    var isMtt = false
    /**
     * elapsedRealtime of the last click that onClick accepted; starting at 0 lets the first click
     * through.
     */
    var lastClickTime: Long = 0
    /**
     * composeBanner halves this with integer division and subtracts it from the card's y position,
     * so 5 moves the card up 2 px and 0 leaves it in place.
     */
    var bannerOffset: Int = 0

    /**
     * The superclass gets the message first; a true result from it ends handling here. This class
     * returns false for every code, including the ones it handles.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (super.handleMessage(msg)) {
            return true
        }
        when (msg.what) {
            // The payload's message field becomes the progress text; optString gives "" when the
            // field is missing, while text that does not parse as JSON is logged and no dialog
            // opens.
            70 -> {
                try {
                    val inputMessage = msg.obj.toString()
                    showProgress(JSONObject(inputMessage).optString("message"))
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            71 -> {
                hideProgress()
                overridePendingTransition(0, android.R.anim.slide_out_right)
            }

            // Stats are applied only when success is true and data is present. hideProgress sits
            // after the try, so the progress dialog closes even when parsing throws.
            2790 -> {
                try {
                    val response = JSONObject(msg.obj.toString())
                    val success = response.optBoolean("success")
                    if (success && response.has("data")) {
                        val data = response.getJSONObject("data")
                        applyChallengeStats(data)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                hideProgress()
            }
        }
        return false
    }

    override fun inflateBinding(inflater: LayoutInflater): WinnerActivityBinding =
        WinnerActivityBinding.inflate(inflater)

    /**
     * GameTimers is stopped before exitScreen, so the timer started alongside the confetti does
     * not keep running; the close button also routes here.
     */
    override fun onBackPressed() {
        SoundPlayer.playClick()
        GameTimers.stop()
        exitScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val dataResponse = intent.getStringExtra("data")
            isMtt = intent.getBooleanExtra("isMtt", false)
            // A separate try means a config failure only leaves remoteConfig null and the rest of
            // the screen still builds.
            try {
                remoteConfig = GameConfigManager.getConfig(Constants.GAME_NAME.TURBO)?.remoteConfig
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            setupUi()
            setupClickListeners()
            // Parsing relies on isMtt and remoteConfig, which are assigned above, and on the views
            // being ready from setupUi.
            parsePlayersInfo(dataResponse)
            requestChallengeStatus()
            // hasShareCode must be set before the event below, which picks its name from it.
            if (!TextUtils.isEmpty(intent.getStringExtra("shareCode"))) {
                hasShareCode = true
            }
            val map = HashMap<String, Any?>()
            map["un"] = UserSession2.getUserName()
            map["uid"] = UserSession2.getUid()
            map["packageName"] = "in.ludo.supremegold"
            map["gameName"] = Constants.GAME_NAME.TURBO.name
            AnalyticsManager.getInstance().getClient(applicationContext).pushEvent(
                if (hasShareCode) AnalyticsManager.getInstance().winnerScreenShareCodeEvent
                else AnalyticsManager.getInstance().winnerScreenEvent, map
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        // This check sits outside the outer try, so the lobby socket is checked and reconnected
        // even when the setup above threw.
        if (!appInfo().lobbySocket.isConnected()) {
            appInfo().lobbySocket.reconnect(getString(R.string.reconnecting))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            GameTimers.stop()
            ScreenEventLogger.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including when the share chooser or the lobby opens on top of this
        // screen.
        StartAppAd.showAd(this)
    }

    override fun onResume() {
        super.onResume()
        GameSocket.U(currentScreenName())
    }

    fun setupClickListeners() {

        ContextCompat.getDrawable(this, R.drawable.ic_chips)?.apply {
            setBounds(0, 0, scaleDp(30), scaleDp(30))
        }

        val binding = binding()
        // These two and binding.btnLobby go through onClick and its debounce. The share and back
        // buttons below use their own lambdas without it.
        binding.bottomNav.homeBtn.setOnClickListener(this)
        binding.bottomNav.dailyChallengeBtn.setOnClickListener(this)

        // Comparing with true hides the button for a null config. When the button is shown, each
        // dailyChallenge update is passed to updateChallengeIcon for as long as this activity
        // observes it.
        if (remoteConfig?.isDailyChallengeEnabled == true) {
            binding.bottomNav.dailyChallengeBtn.visibility = View.VISIBLE
            ChallengeManager.dailyChallenge.observe(this) { response -> updateChallengeIcon(response) }
        } else {
            binding.bottomNav.dailyChallengeBtn.visibility = View.GONE
        }
        binding.btnLobby.setOnClickListener(this)
        // The same DeviceUtils.isRestrictedMode check hides the chip amounts and sends the lobby
        // buttons to Dashboard.
        if (DeviceUtils.isRestrictedMode(this)) binding.prizeHeader.visibility = View.GONE
        // Each share tap calls shareScorecard, which shows a progress dialog; launchShare, or
        // shareScorecard's catch, closes it.
        binding.whatsAppShare.setOnClickListener {
            SoundPlayer.playClick()
            shareScorecard(SHARE_WHATSAPP)
        }
        binding.fbShare.setOnClickListener {
            SoundPlayer.playClick()
            shareScorecard(SHARE_FACEBOOK)
        }
        binding.commonShare.setOnClickListener {
            SoundPlayer.playClick()
            shareScorecard(SHARE_OTHERS)
        }
        // Routing through onBackPressed makes the close button stop GameTimers and exit exactly as
        // system back does.
        binding.closeBtn.setOnClickListener {
            SoundPlayer.playClick()
            onBackPressed()
        }
    }

    /**
     * Maps the challenge status to the bottom-nav badge. NOT_JOINED and JOINED get an animated
     * GIF, COMPLETED gets the claim-reward image, and the other states clear it. A loading or
     * error Resource, or null data, also clears it, since only Resource.Success with data is read.
     * Both image loads bypass Glide's memory and disk caches.
     */
    fun updateChallengeIcon(response: Resource<DailyChallenge>) {
        val data = (response as? Resource.Success)?.data
        if (data != null) {
            when (data.status) {
                ChallengeState.NOT_JOINED,
                ChallengeState.JOINED -> {
                    Glide.with(this).asGif().load(R.drawable.challenge_live_now)
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(binding().bottomNav.dailyChallengeStatus)
                }
                ChallengeState.COMPLETED -> {
                    Glide.with(this).load(R.drawable.challenge_claim_reward).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(binding().bottomNav.dailyChallengeStatus)
                }
                ChallengeState.CLAIMED, ChallengeState.NOT_STARTED, ChallengeState.ENDED -> {
                    binding().bottomNav.dailyChallengeStatus.setImageDrawable(null)
                }
            }
        } else {
            binding().bottomNav.dailyChallengeStatus.setImageDrawable(null)
        }
    }

    /**
     * Expects JSON with data.pi as an array of players. Each player needs "_id" and "rank", and
     * the current user also needs "screenTitle", "chips" and "w". A null or malformed input, or a
     * missing key, throws here and is logged. Views filled so far stay filled, and neither the
     * confetti nor ScreenEventLogger.start runs.
     */
    fun parsePlayersInfo(inputMessage: String?) {
        try {
            val jsonPostGame = JSONObject(inputMessage)
            val playersPlayedGameResponseData = jsonPostGame.getJSONObject("data")
            // The order is ascending by PlayerRankComparator's key, which is w when present and
            // otherwise derived from status; Collections.sort keeps equal keys in their input
            // order.
            val arrPlayersPlayedXGameResp = sortPlayers(
                playersPlayedGameResponseData
                    .getJSONArray("pi")
            )
            logInfo("_AFTRE SORT ::: $arrPlayersPlayedXGameResp")
            val binding = binding()
            val playersCount = arrPlayersPlayedXGameResp.length()
            // Joins every rank-1 player's formatted name with ", ", so a tie between A and B gives
            // "A, B".
            if (playersCount > 0) {
                var winnerName = ""
                for (i in 0 until playersCount) {
                    val jsonObject = arrPlayersPlayedXGameResp.getJSONObject(i)
                    playerIds.add(jsonObject.getString("_id"))
                    if (jsonObject.getInt("rank") == 1) {
                        var playerName = jsonObject.getString("un")
                        playerName = appInfo().formatPlayerName(playerName)
                        if (!TextUtils.isEmpty(winnerName)) {
                            playerName = ", $playerName"
                        }
                        winnerName += playerName
                    }
                    // Only the current user's entry sets the title, scoreText, shareMessage and
                    // the confetti and share-button decisions.
                    if (jsonObject.getString("_id") == UserSession2.getUserId()) {
                        binding.titleText.text = HtmlCompat.fromHtml(
                            jsonObject.getString("screenTitle"), 63
                        )
                        val amount = jsonObject.getDouble("chips")
                        val decimalFormat = DecimalFormat("#.##")
                        scoreText = decimalFormat.format(amount)
                        // Confetti and sharing are dropped only when chips format to "0" and w is
                        // not 1. For example, 0.001 chips formats to "0" and drops them for a
                        // second-place player, while a first place with 0 chips keeps them.
                        if (scoreText == "0" && jsonObject.getInt("w") != 1) {
                            showConfetti = false
                            hideShareButtons()
                        }
                        if (jsonObject.has("shareMessage")) {
                            shareMessage = jsonObject.getString("shareMessage")
                        }
                        // This can hide the share buttons even when confetti plays; a null config
                        // leaves them as they are.
                        if (remoteConfig?.showShareOptions == false) hideShareButtons()

                        // The lobby button is relabelled only for isMtt games in which the user is
                        // celebrating.
                        if (isMtt && showConfetti) {
                            binding.btnLobby.text = getString(R.string.explore_tournaments)
                        }
                    }
                    // Only players with w and a status other than "left" fill a row; once w is
                    // present, status is required. w values 1, 2 and 3 go to rows one to three and
                    // any other value to row four. Two players with the same w write the same row,
                    // and the later one in sorted order remains.
                    if (jsonObject.has("w")) {
                        val userStatus = jsonObject.getString("status")
                        if (!userStatus.contentEquals("left")) {
                            // At w 1 the current user always gets the crown and the highlighted
                            // background, whereas rows two and three choose the badge from rank
                            // and chips.
                            if (jsonObject.getInt("w") == 1) {
                                if (jsonObject.getString("_id") == UserSession2.getUserId()) {
                                    binding.tvResultPending.visibility = View.INVISIBLE
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_crown))
                                    binding.rank1Layout.setDrawableColor(ContextCompat.getColor(this, R.color.theme_v2_bg_shade_light))
                                    binding.rank1Layout.setBorderColor(ContextCompat.getColor(this, R.color.theme_v2_stroke_50), DeviceUtils.dpToPx(this, 1))
                                }
                                // ppv1 and pp are read with optString, so a player without
                                // pictures passes empty strings instead of throwing.
                                val profilePic = DeviceUtils.pickPictureUrl(
                                    jsonObject.optString("ppv1"),
                                    jsonObject.optString("pp")
                                )
                                imageLoader.load(this, profilePic, binding.userImage1)
                                binding.rank1Label.text = HtmlCompat.fromHtml(
                                    DeviceUtils.getRankString(jsonObject.getInt("rank")), 63
                                )
                                binding.userName1.text = appInfo().formatPlayerName(jsonObject.getString("un"))
                                // Unlike rows two to four, this row shows the raw score, even a
                                // negative one.
                                binding.score1.text = jsonObject.getInt("score").toString()
                                // The prize is shown only when chips exist and restricted mode is
                                // off, so the second isRestrictedMode argument evaluates false
                                // here.
                                if (jsonObject.has("chips") && !DeviceUtils.isRestrictedMode(this)) {
                                    binding.prize1.visibility = View.VISIBLE
                                    binding.prize1
                                        .setText(
                                            DeviceUtils.formatAmount(
                                                jsonObject.getDouble("chips").toFloat(),
                                                DeviceUtils.isRestrictedMode(this)
                                            )
                                        )
                                } else {
                                    binding.prize1.visibility = View.GONE
                                }
                            } else if (jsonObject.getInt("w") == 2) {
                                if (jsonObject.getString("_id") == UserSession2.getUserId()) {
                                    binding.tvResultPending.visibility = View.INVISIBLE
                                    // gotChips requires chips above 0 after conversion to Float.
                                    // crownOrLossIcon then gives rank 2 with 5 chips the crown and
                                    // rank 2 with 0 chips wd_loss.
                                    val gotChips = jsonObject.has("chips") &&
                                            jsonObject.getDouble("chips").toFloat() > 0
                                    val icon = crownOrLossIcon(jsonObject.getInt("rank"), gotChips)
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, icon))
                                    binding.rank2Layout.setBorderColor(ContextCompat.getColor(this, R.color.theme_v2_stroke_50), DeviceUtils.dpToPx(this, 1))
                                }
                                // Rows two to four become visible only here, so a game with two
                                // ranked players leaves rows three and four in their layout state.
                                binding.rank2Layout.visibility = View.VISIBLE
                                val profilePic = DeviceUtils.pickPictureUrl(
                                    jsonObject.optString("ppv1"),
                                    jsonObject.optString("pp")
                                )
                                imageLoader.load(this, profilePic, binding.userImage2)
                                binding.rank2Label.text = HtmlCompat.fromHtml(
                                    DeviceUtils.getRankString(jsonObject.getInt("rank")), 63
                                )
                                binding.userName2.text = appInfo().formatPlayerName(jsonObject.getString("un"))
                                // A negative score shows "Left": -1 gives "Left" and 0 gives "0".
                                binding.score2.text =
                                    if (jsonObject.getInt("score") > -1) ("" + jsonObject.getInt(
                                        "score"
                                    ))
                                    else "Left"
                                if (jsonObject.has("chips") && !DeviceUtils.isRestrictedMode(this)) {
                                    binding.prize2.visibility = View.VISIBLE
                                    binding.prize2
                                        .setText(
                                            DeviceUtils.formatAmount(
                                                jsonObject.getDouble("chips").toFloat(),
                                                DeviceUtils.isRestrictedMode(this)
                                            )
                                        )
                                } else {
                                    binding.prize2.visibility = View.GONE
                                }
                            } else if (jsonObject.getInt("w") == 3) {
                                if (jsonObject.getString("_id") == UserSession2.getUserId()) {
                                    binding.tvResultPending.visibility = View.INVISIBLE
                                    val gotChips = jsonObject.has("chips") &&
                                            jsonObject.getDouble("chips").toFloat() > 0
                                    val icon = crownOrLossIcon(jsonObject.getInt("rank"), gotChips)
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, icon))
                                    binding.rank3Layout.setBorderColor(
                                        ContextCompat.getColor(this, R.color.theme_v2_stroke_50),
                                        DeviceUtils.dpToPx(this, 1)
                                    )
                                }
                                binding.rank3Layout.visibility = View.VISIBLE
                                val profilePic = DeviceUtils.pickPictureUrl(
                                    jsonObject.optString("ppv1"),
                                    jsonObject.optString("pp")
                                )
                                imageLoader.load(this, profilePic, binding.userImage3)
                                binding.rank3Label.text = HtmlCompat.fromHtml(
                                    DeviceUtils.getRankString(jsonObject.getInt("rank")),
                                    63
                                )
                                binding.userName3.text = appInfo().formatPlayerName(jsonObject.getString("un"))
                                binding.score3.text =
                                    if (jsonObject.getInt("score") > -1) ("" + jsonObject.getInt(
                                        "score"
                                    ))
                                    else "Left"
                                if (jsonObject.has("chips") && !DeviceUtils.isRestrictedMode(this)) {
                                    binding.prize3.visibility = View.VISIBLE
                                    binding.prize3.text = DeviceUtils.formatAmount(
                                        jsonObject.getDouble("chips").toFloat(),
                                        DeviceUtils.isRestrictedMode(this)
                                    )
                                } else {
                                    binding.prize3.visibility = View.GONE
                                }
                            } else {
                                // w 0 or any w above 3 lands here, and the current user always
                                // gets the loss badge.
                                if (jsonObject.getString("_id") == UserSession2.getUserId()) {
                                    binding.tvResultPending.visibility = View.INVISIBLE
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wd_loss))
                                    binding.rank4Layout.setBorderColor(ContextCompat.getColor(this, R.color.theme_v2_stroke_50), DeviceUtils.dpToPx(this, 1))
                                }
                                binding.rank4Layout.visibility = View.VISIBLE
                                val profilePic = DeviceUtils.pickPictureUrl(
                                    jsonObject.optString("ppv1"),
                                    jsonObject.optString("pp")
                                )
                                imageLoader.load(this, profilePic, binding.userImage4)
                                binding.rank4Label.text = HtmlCompat.fromHtml(
                                    DeviceUtils.getRankString(jsonObject.getInt("rank")),
                                    63
                                )
                                binding.userName4.text = appInfo().formatPlayerName(jsonObject.getString("un"))

                                binding.score4.text =
                                    if (jsonObject.getInt("score") > -1) ("" + jsonObject.getInt(
                                        "score"
                                    ))
                                    else "Left"
                                if (jsonObject.has("chips") && !DeviceUtils.isRestrictedMode(this)) {
                                    binding.prize4.visibility = View.VISIBLE
                                    binding.prize4.text = DeviceUtils.formatAmount(jsonObject.getDouble("chips").toFloat(), DeviceUtils.isRestrictedMode(this))
                                } else {
                                    binding.prize4.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
            // When confetti plays, GameTimers starts and ConfettiEndListener hides the animation
            // view once it ends; otherwise ScreenEventLogger starts instead.
            if (showConfetti) {
                binding.lottieConfettiAnimation.visibility = View.VISIBLE
                binding.lottieConfettiAnimation.playAnimation()
                binding.lottieConfettiAnimation.addAnimatorListener(
                    ConfettiEndListener(binding))
                GameTimers.start(applicationContext)
            } else {
                ScreenEventLogger.start(applicationContext)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * The crown needs both chips and a rank of 1, 2 or 3. Rank 4 with chips, or rank 1 without
     * chips, gets wd_loss.
     */
    fun crownOrLossIcon(rank: Int, gotChips: Boolean): Int =
        if (gotChips && (rank == 1 || rank == 2 || rank == 3)) R.drawable.ic_crown else R.drawable.wd_loss

    /**
     * Builds the share image only while shareBitmap is null. It snapshots resultCard's drawing
     * cache, scales it to avatarScaleRatio of the template's height with its aspect ratio kept,
     * renders scoreText, and composes both onto the template. If the cache is null, shareBitmap
     * stays null and launchShare still runs with null. An exception hides the progress dialog and
     * is logged.
     */
    fun shareScorecard(sharePlatform: Int) {
        showProgress(getString(R.string.please_wait))
        try {
            if (shareBitmap == null) {
                binding().resultCard.isDrawingCacheEnabled = true
                val cacheBitmap: Bitmap? = binding().resultCard.drawingCache
                if (cacheBitmap != null) {
                    val mutableBitmap: Bitmap = Bitmap.createBitmap(cacheBitmap)
                    val baseBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.share_banner_template)

                    // For example, a 600x400 card on a 1000x500 template gives ratio 1.5, target
                    // height 280 and width 420.
                    val imageRatio = mutableBitmap.width.toFloat() / mutableBitmap.height.toFloat()
                    val imageTargetHeight = (baseBitmap.height * avatarScaleRatio).toInt()
                    val imageTargetWidth = (imageTargetHeight * imageRatio).toInt()
                    val resizedImage: Bitmap = resizeBitmap(mutableBitmap, imageTargetWidth, imageTargetHeight)

                    // The text size scales with the template, so a 500 px tall template gives 32.5
                    // px text.
                    val textConfig = renderTextBitmap((baseBitmap.height * textSizeRatio).toFloat(), resources.getColor(R.color.white))

                    shareBitmap = composeBanner(baseBitmap, resizedImage, textConfig)
                }
            }
            launchShare(shareBitmap, sharePlatform)
        } catch (e: Exception) {
            hideProgress()
            ErrorLogger.logException(e)
        }
    }

    /**
     * Draws the template, then the card centred in the slot that starts at bannerLeftRatio and
     * spans bannerWidthRatio of the width, then the score text. Example with a 1000x500 template
     * and a 420-wide card: the slot starts at 580 and is 320 wide, so imageX = 580 + (320 - 420) /
     * 2 = 530. imageY is 190 and the text goes at (350, 46.5). A card wider than its slot starts
     * left of it.
     */
    fun composeBanner(
        baseBitmap: Bitmap,
        imageBitmap: Bitmap,
        textBitmap: Bitmap
    ): Bitmap {
        val config = baseBitmap.config
        val output = Bitmap.createBitmap(baseBitmap.width, baseBitmap.height, config)
        val canvas = Canvas(output)
        canvas.drawBitmap(baseBitmap, Matrix(), null)
        val imageX =  ((baseBitmap.width * bannerLeftRatio) + ((baseBitmap.width * bannerWidthRatio) - imageBitmap.width) / 2).toFloat()
        val imageY = (baseBitmap.height * bannerTopRatio).toFloat() - bannerOffset / 2
        val textX = (baseBitmap.width * overlayLeftRatio).toFloat()
        val textY = (baseBitmap.height * overlayTopRatio).toFloat()
        canvas.drawBitmap(imageBitmap, imageX, imageY, null)
        canvas.drawBitmap(textBitmap, textX, textY, null)
        return output
    }


    /**
     * Creates a bitmap that just fits scoreText. The width is the measured advance rounded, and
     * the height is ascent plus descent rounded, so an ascent of -30 and a descent of 8 give 38
     * px. Drawing at baseline -ascent puts the tallest glyph's top at row 0. An empty scoreText
     * measures 0 wide, createBitmap then throws, and shareScorecard's catch handles it.
     */
    fun renderTextBitmap(textSize: Float, textColor: Int): Bitmap {
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = textSize
        textPaint.color = textColor
        textPaint.typeface = ResourcesCompat.getFont(this, R.font.aller)
        textPaint.textAlign = Paint.Align.LEFT

        val baseline = -textPaint.ascent()
        val width = (textPaint.measureText(scoreText) + 0.5f).toInt()
        val height = (baseline + textPaint.descent() + 0.5f).toInt()

        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawText(scoreText, 0f, baseline, textPaint)
        return image
    }

    /**
     * Scales each axis separately to reach the exact target size, so the aspect ratio holds only
     * if the caller's targets keep it; 600x400 to 420x280 scales both axes by 0.7. filter false
     * means no bilinear smoothing. The input is recycled afterwards, so callers must not touch it
     * again.
     */
    fun resizeBitmap(originalBitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val originalWidth = originalBitmap.width
        val originalHeight = originalBitmap.height
        val scaleWidth = targetWidth.toFloat() / originalWidth
        val scaleHeight = targetHeight.toFloat() / originalHeight
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, false)
        originalBitmap.recycle()
        return scaledBitmap
    }

    /**
     * Copies each element into a list, sorts it ascending with PlayerRankComparator, and writes
     * the result into a new JSONArray, leaving the input array as it was.
     */
    fun sortPlayers(players: JSONArray): JSONArray {
        val jsonSortedArray = JSONArray()
        val jsonArray = ArrayList<JSONObject>()
        var i = 0
        val length = players.length()
        // The length check guards the do-while, so an empty array yields an empty result instead
        // of reading index 0.
        if (length > 0) {
            do {
                val p = i++
                try {
                    jsonArray.add(players.getJSONObject(p))
                } catch (e: JSONException) {
                    ErrorLogger.logException(e)
                }
            } while (i < length)
        }
        Collections.sort(jsonArray, PlayerRankComparator())
        i = 0
        if (players.length() > 0) {
            do {
                val p = i++
                jsonSortedArray.put(jsonArray[p])
            } while (i < players.length())
        }
        return jsonSortedArray
    }

    /**
     * Called from parsePlayersInfo when the user earned nothing or the config turns sharing off;
     * it hides the icon row and the success text together.
     */
    fun hideShareButtons() {
        binding().llShareIcons.visibility = View.GONE
        binding().shareSuccessText.visibility = View.GONE
    }

    /**
     * Closes the progress dialog, then shares. Facebook goes through ShareDialog with the bitmap
     * and shareMessage as caption; every other channel goes through an ACTION_SEND chooser with
     * the image saved by saveShareImage. The share analytics event is pushed for every channel,
     * even when no share app was found.
     */
    fun launchShare(bitmap: Bitmap?, sharePlatform: Int) {
        val sessionManager = (applicationContext as ZupeeApplication).sessionManager
        hideProgress()
        if (sharePlatform == SHARE_FACEBOOK) {
            val photo = SharePhoto.Builder().apply {
                setCaption(shareMessage)
                setBitmap(bitmap)
            }.build()

            val content = ShareMediaContent.Builder().apply {
                addMedium(photo)
            }.build()

            ShareDialog(this).show(content, ShareDialog.Mode.AUTOMATIC)
        } else {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, saveShareImage(bitmap))
                if (sharePlatform == SHARE_WHATSAPP) {
                    // Pinning the WhatsApp package limits the chooser to that app.
                    `package` = "com.whatsapp"
                }
                // The share text is attached only when the application has a sessionManager.
                if (sessionManager != null) {
                    putExtra(Intent.EXTRA_TEXT, shareMessage)
                }
            }

            try {
                // A missing share target is caught and logged, and the analytics event below still
                // fires.
                startActivity(Intent.createChooser(intent, "Share you score..."))
            } catch (e: ActivityNotFoundException) {
                ErrorLogger.logException(e)
            }
        }
        val channel: String = when (sharePlatform) {
            SHARE_FACEBOOK -> "fb"
            SHARE_WHATSAPP -> "whatsapp"
            else -> "others"
        }
        val map = HashMap<String, Any?>().apply {
            put("uid", UserSession2.getUid())
            put("packageName", "in.ludo.supremegold")
            put("date", Date(TimeUtils.now()))
            put("t", channel)
            put("gameName", Constants.GAME_NAME.TURBO.name)
        }
        AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().shareEvent, map)
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to filesDir/app-share/scorecard.jpg, replacing any
     * earlier file. It returns a FileProvider content Uri built from an authority ending in
     * ".provider", which must match a declared provider covering that path. A null bitmap leaves
     * an empty file but still returns its Uri, and an IOException returns null.
     */
    fun saveShareImage(bitmap: Bitmap?): Uri? {
        val cacheDirectory = File(filesDir, "app-share")
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs()
        }
        val shareImage = File(cacheDirectory, "scorecard.jpg")
        var imageUri: Uri? = null
        try {
            val stream = FileOutputStream(shareImage)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.close()
            val authority = String.format("%s.provider", "in.ludo.supremegold")
            imageUri = FileProvider.getUriForFile(this, authority, shareImage)
        } catch (e: IOException) {
            ErrorLogger.logException(e)
        }
        return imageUri
    }

    override fun onClick(view: View) {
        SoundPlayer.playClick()
        // Clicks less than 1000 ms after the last accepted one are dropped, though the click sound
        // has already played. If a click was accepted at 5000 ms, a tap at 5800 is ignored and one
        // at 6000 passes.
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime()
        } else {
            return
        }
        // Every accepted click stops GameTimers and ScreenEventLogger before any branch runs.
        try {
            GameTimers.stop()
            ScreenEventLogger.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        when {
            // exitScreen runs before the analytics push. Unlike the lobby events, the home event
            // carries no gameName.
            view.id == R.id.homeBtn -> {
                GameTimers.stop()
                exitScreen()
                val map = HashMap<String, Any?>()
                map["un"] = UserSession2.getUserName()
                map["uid"] = UserSession2.getUid()
                map["packageName"] = "in.ludo.supremegold"
                AnalyticsManager.getInstance().getClient(applicationContext).pushEvent(
                        if (hasShareCode) AnalyticsManager.getInstance().homeClickShareCodeEvent
                        else AnalyticsManager.getInstance().homeClickEvent, map
                )
            }
            view.id == R.id.btn_lobby -> {
                try {
                    // Navigation needs both appInfo().lobbySocket.isConnected() and a non-empty
                    // appInfo().userStore.getData(). The analytics event below fires whenever
                    // isConnected() is true, even if no navigation happened.
                    if (appInfo().lobbySocket.isConnected()) {
                        ErrorLogger.log("Clicked on Play Online and socket is Connected from winning screen")
                        if (appInfo().userStore.getData() != null && appInfo().userStore.getData().isNotEmpty()) {
                            ErrorLogger.log("Clicked on Play Online and Opening Activity")
                            // Restricted mode opens Dashboard instead of the tournament lobby.
                            // Both targets get isLudoMode and the game name, and this screen
                            // finishes after starting them.
                            val gameIntent = Intent(this@ActivityTurboWinner,
                                if (DeviceUtils.isRestrictedMode(this)) Dashboard::class.java else ActivityTournamentLobby::class.java
                            )
                            gameIntent.putExtra("isLudoMode", true)
                            gameIntent.putExtra("gameName", Constants.GAME_NAME.TURBO.toString())
                            startActivity(gameIntent)
                            finish()
                        } else {
                            ErrorLogger.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                            appInfo().lobbySocket.reconnect(getString(R.string.reconnecting))
                        }
                        val map = HashMap<String, Any?>()
                        map["un"] = UserSession2.getUserName()
                        map["uid"] = UserSession2.getUid()
                        map["packageName"] = "in.ludo.supremegold"
                        map["gameName"] = Constants.GAME_NAME.TURBO.name
                        AnalyticsManager.getInstance().getClient(applicationContext).pushEvent(
                                if (hasShareCode) AnalyticsManager.getInstance().lobbyClickShareCodeEvent
                                else AnalyticsManager.getInstance().lobbyClickEvent, map
                        )
                    } else {
                        ErrorLogger.log("Calling socket connection from Dashboard on Play Online Check")
                        appInfo().lobbySocket.reconnect(getString(R.string.reconnecting))
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            // Uses the same checks as btn_lobby, but starts the target through openIntent and may
            // attach the completed challenge's id.
            view.id == R.id.anotherGame -> {
                try {
                    if (appInfo().lobbySocket.isConnected()) {
                        ErrorLogger.log("Clicked on Play Online and socket is Connected from winning screen")
                        if (appInfo().userStore.getData() != null && appInfo().userStore.getData().isNotEmpty()) {
                            ErrorLogger.log("Clicked on Play Online and Opening Activity")
                            val gameIntent = Intent(applicationContext, if (DeviceUtils.isRestrictedMode(this)) Dashboard::class.java else ActivityTournamentLobby::class.java)
                            gameIntent.putExtra("isLudoMode", true)
                            gameIntent.putExtra("gameName", Constants.GAME_NAME.TURBO.toString())

                            // A null or non-Success value only skips the dcid extra.
                            val challenge = ChallengeManager.dailyChallenge.value as? Resource.Success
                            val data = challenge?.data
                            if (data != null && data.status == ChallengeState.COMPLETED) {
                                val userId = UserSession2.getUid()
                                // dcid is attached unless the stored data names both this uid and
                                // this challenge; a stored matching uid with an older dcid still
                                // attaches it. Stored text that is not JSON throws here, and the
                                // outer catch skips navigation.
                                val shownForUser = JSONObject(UserSession2.getDailyChallengeData())
                                if (!TextUtils.equals(userId, shownForUser.optString("uid")) ||
                                    !TextUtils.equals(data._id, shownForUser.optString("dcid"))
                                ) {
                                    gameIntent.putExtra("dcid", data._id)
                                }
                            }
                            openIntent(gameIntent, true)
                        } else {
                            ErrorLogger.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                            appInfo().lobbySocket.reconnect(getString(R.string.reconnecting))
                        }
                        val map = HashMap<String, Any?>()
                        map["un"] = UserSession2.getUserName()
                        map["uid"] = UserSession2.getUid()
                        map["packageName"] = "in.ludo.supremegold"
                        map["gameName"] = Constants.GAME_NAME.TURBO.name
                        AnalyticsManager.getInstance().getClient(applicationContext).pushEvent(
                            if (hasShareCode) AnalyticsManager.getInstance().lobbyClickShareCodeEvent
                            else AnalyticsManager.getInstance().lobbyClickEvent, map
                        )
                    } else {
                        ErrorLogger.log("Calling socket connection from Dashboard on Play Online Check")
                        appInfo().lobbySocket.reconnect(getString(R.string.reconnecting))
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            view.id == R.id.dailyChallengeBtn -> {
                val map = HashMap<String, Any?>()
                map["uid"] = UserSession2.getUid()
                map["packageName"] = "in.ludo.supremegold"
                map["date"] = Date(TimeUtils.now())
                AnalyticsManager.getInstance().getClient(ZupeeApplication.getAppContext())
                    .pushEvent("EVENT_CLICK_LIVE_CHALLENGE", map)
                val intent = Intent(this, DailyChallengeActivity::class.java)
                // CLEAR_TOP means that if DailyChallengeActivity is already in the task, the
                // activities above it are closed instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                openIntent(intent, true)
            }
        }
    }
    /**
     * Scales a value designed for a 720 base by appInfo().screenHeight, truncating. With
     * screenHeight 1080, 30 gives 45. With screenHeight 1000, 30 gives 41.
     */
    fun scaleDp(baseValue: Int): Int {
        return (appInfo().screenHeight * baseValue) / 720
    }

    fun requestChallengeStatus() {
        // Ask the server for the challenge status once the challenge data has loaded.
        val response = ChallengeManager.dailyChallenge.value ?: return
        // Only a Success value sends the request and shows progress; handleMessage's stats branch
        // calls hideProgress.
        if(response is Resource.Success) {
            showProgress(getString(R.string.please_wait))
            AnalyticsLogger.send(JSONObject(), "GET_CHALLENGE_STATUS")
        }
    }

    /**
     * Missing keys read as "" and 0, so rounds are saved when the payload names a challenge or
     * reports played rounds; an empty dcid with totalRounds 3 still saves.
     */
    fun applyChallengeStats(data: JSONObject) {
        val dcid = data.optString("dcid")
        val totalPlayedRounds = data.optInt("totalRounds")
        val totalWonRounds = data.optInt("completedRounds")
        if (!TextUtils.isEmpty(dcid) || totalPlayedRounds != 0) {
            ChallengeManager.saveRounds(dcid, totalPlayedRounds, totalWonRounds)
        }
    }
}
