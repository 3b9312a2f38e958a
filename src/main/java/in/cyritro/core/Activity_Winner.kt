/*
 * Shows the end-of-game result screen for a finished match and leads the player into the next
 * step. onCreate reads the result JSON from the intent. handleTournamentData fills up to four
 * player slots, records the winners and the user's own amount and outcome, then plays the win or
 * lose effect. Socket replies arrive in onSocketMessage: the 2802 branch may show a suggested
 * tournament card and start an AutoJoinCountDownTimer, whose finish calls registerForTournament,
 * and the 2805 branch opens the countdown lobby on success. The share buttons build one banner
 * bitmap from the result card and send it through a chooser, a fixed package or the SDK dialog.
 */
package `in`.cyritro.core

import android.animation.Animator
import android.app.Activity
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
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import com.bros.block.R
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.widget.ShareDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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

import unnamed.ActivityWinnerBinding
import unnamed.ClickSound
import unnamed.DailyChallenge
import unnamed.EventTracker
import unnamed.Functions
import unnamed.GameConfigs
import unnamed.GlobalData
import unnamed.ImageLoader2
import unnamed.ErrorLogger
import unnamed.LoseEffect
import unnamed.RemoteConfig
import unnamed.Resource
import unnamed.AnalyticsLogger
import unnamed.TimeUtils
import unnamed.TournamentCards
import unnamed.TournamentRegistration
import unnamed.TournamentResult
import unnamed.UserPrefs
import unnamed.WinEffect
import unnamed.showToast

/**
 * Implements View.OnClickListener only for the lobby button; the share and close buttons get their
 * own lambdas in setupClickListeners, and the tournament buttons get theirs when a card arrives.
 */
class Activity_Winner : WinnerSuperActivity<ActivityWinnerBinding>(), View.OnClickListener {

    /**
     * Image loader shared by the four player slots to load profile pictures into their image
     * views.
     */
    private val imageLoader: ImageLoader2 = ImageLoader2.init()
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, used by onClick to drop
     * taps that come less than 1000 ms apart.
     */
    private var lastClickTime: Long = 0
    /**
     * Pixels subtracted, halved with integer division, from the card's vertical position in
     * composeShareBanner; it starts at 0, which leaves the position unchanged.
     */
    private var overlayOffset: Int = 0
    /**
     * The running auto-join timer, or null. startAutoJoinTimer creates one only while this is
     * null, and cancelAutoJoinTimer cancels it and resets it to null.
     */
    private var autoJoinTimer: CountDownTimer? = null
    /**
     * Cached share banner. shareScore builds it on the first share and reuses it for later shares,
     * so the card is captured only once.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * The user's own chips formatted with "#.##", for example 12.5 gives "12.5" and 0 gives "0";
     * createTextBitmap draws this text onto the banner.
     */
    private var winningAmount: String = ""
    /**
     * Caption or extra text for shares; it is replaced only when the user's player entry has a
     * non-empty share message.
     */
    private var shareMessage: String = ""
    /**
     * True when the launching intent carried a non-empty "shareCode"; it selects the share-code
     * variants of the screen and lobby events.
     */
    private var hasShareCode: Boolean = false
    /**
     * Starts true and becomes false only when the user's amount formats to "0" and their w value
     * is not 1; it controls confetti, the lobby button text and the copy of the result request.
     */
    private var isWin: Boolean = true
    /**
     * Last ltid passed to sendTournamentResult, kept so onActivityResult can send the same request
     * again after a successful deposit.
     */
    private var lastLtid: String = ""
    /**
     * Entry fee of the first suggested tournament; it is shown on the register button and passed
     * to the deposit screen.
     */
    private var entryFee: Int = 0
    private var isMtt: Boolean = false
    private var remoteConfig: RemoteConfig? = null
    /**
     * Ids of every rank-1 player added by handleTournamentData; the win effect plays only when the
     * user's player id is in this list.
     */
    private var winnerIds: ArrayList<String> = ArrayList()

    /**
     * Fixed fractions of the banner template's size that place and size the result card. For a
     * 1000x500 template, the card is 280 px tall and centred in a 320 px wide column that starts
     * at x = 580.
     */
    class ShareLayoutRatios {
        val xOffsetRatio: Double
            get() = 0.58

        val yOffsetRatio: Double
            get() = 0.38

        val heightRatio: Double
            get() = 0.56

        val widthRatio: Double
            get() = 0.32
    }

    /**
     * Fixed fractions of the banner template's size for the amount text. For a 1000x500 template,
     * the text is 32.5 px high and drawn at (350, 46.5).
     */
    class ShareTextRatios {
        val textSizeRatio: Double
            get() = 0.065

        val overlayXRatio: Double
            get() = 0.35

        val overlayYRatio: Double
            get() = 0.093
    }

    /**
     * Single shared instances of the ratio holders, read by shareScore and composeShareBanner.
     */
    companion object {
        private val shareLayout = ShareLayoutRatios()
        private val shareText = ShareTextRatios()
    }

    /**
     * Orders players by their ids with compareValues, where a null id sorts first. Every element
     * must be a TournamentResult.Player, or the cast throws ClassCastException.
     */
    class TournamentIdComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as TournamentResult.Player).get_id(), (o2 as TournamentResult.Player).get_id())
        }
    }

    /**
     * Hides the confetti animation view once it finishes playing; the other callbacks do nothing.
     */
    internal class ConfettiEndListener(private val binding: ActivityWinnerBinding) : Animator.AnimatorListener {

        override fun onAnimationStart(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {
            binding.lottieConfettiAnimation.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Counts down over millis with 100 ms ticks, moves the progress bar from 0 to 100 and
     * registers for tournament ltid when time runs out, unless cancelAutoJoinTimer stops it first.
     */
    internal class AutoJoinCountDownTimer(private val millis: Long, private val winner: Activity_Winner, private val ltid: Long) : CountDownTimer(millis, (100).toLong()) {

        /**
         * Sets the bar to full and disables and dims the cancel button before registering.
         * Clearing the timer first lets startAutoJoinTimer create a new timer later.
         */
        override fun onFinish() {
            winner.requireBinding().progressBar.progress = 100
            winner.requireBinding().btnCancel.isClickable = false
            winner.requireBinding().btnCancel.background.alpha = 100
            winner.cancelAutoJoinTimer()
            winner.registerFromTimer(ltid)
        }

        override fun onTick(millisUntilFinished: Long) {
            try {
                // Fraction of time elapsed as a percent. With millis 10000 and 7500 ms left:
                // (10000 - 7500) * 100 / 10000 = 25.
                val elapsedTime = ((millis - millisUntilFinished) * 100 / millis).toInt()
                Log.d("Winner", "onTick: progress $elapsedTime")
                winner.requireBinding().progressBar.progress = elapsedTime
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }

    /**
     * Entry point the timer uses to reach the private registration method.
     */
    fun registerFromTimer(l: Long) {
        registerForTournament(l)
    }

    private fun onWhatsAppClick(v1: View) {
        shareScore(1)
    }

    private fun onCommonShareClick(v1: View) {
        shareScore(2)
    }

    private fun onFacebookClick(v1: View) {
        shareScore(3)
    }

    /**
     * Records the go-to-lobby event, then leaves through onBackPressed, which plays the click
     * sound, stops the win effect and finishes the screen.
     */
    private fun onGoToLobbyClick(v1: View) {
        val params = mapOf(
            "uid" to UserPrefs.getUid(),
            "packageName" to "in.ludo.supremegold",
            "gameName" to Constants.GAME_NAME.LUDO.name,
            "date" to TimeUtils.now()
        )
        EventTracker.getInstance().tracker(applicationContext).pushEvent("EVENT_CGP_GOTOLOBBY", params)
        onBackPressed()
    }

    /**
     * Cancel on the auto-join row: shows the manual register button, stops the countdown so no
     * automatic registration happens, and records the cancel.
     */
    private fun onAutoJoinCancelClick(v1: View) {
        showRegisterButton()
        cancelAutoJoinTimer()
        val params = mapOf(
            "uid" to UserPrefs.getUid(),
            "packageName" to "in.ludo.supremegold",
            "date" to TimeUtils.now()
        )
        EventTracker.getInstance().tracker(applicationContext).pushEvent("EVENT_CGP_AUTOJOIN_CANCEL", params)
    }

    /**
     * Register button handler. With enough balance it registers right away. Otherwise it opens the
     * deposit flow with request code 102, which onActivityResult checks. The rejoin event is
     * recorded in both cases.
     */
    private fun onRejoinClick(t: TournamentCards.Tournament, v1: View) {
        if (!t.getBalanceInsufficient()) {
            registerForTournament(t.getLtid())
        } else {
            val intent = Intent(this, DepositActivity::class.java)
            intent.putExtra("openAddMoneyFlow", true)
            intent.putExtra("isJoinRoom", false)
            intent.putExtra("entryFee", entryFee)
            startForResult(intent, 102)
        }
        val params = mapOf(
            "uid" to UserPrefs.getUid(),
            "packageName" to "in.ludo.supremegold",
            "date" to TimeUtils.now(),
            "ltid" to t.getLtid(),
            "entry_fee" to t.getEntryFee(),
            "name" to t.getName(),
            "balanceInsufficient" to t.getBalanceInsufficient()
        )
        EventTracker.getInstance().tracker(applicationContext).pushEvent("EVENT_CGP_REJOIN", params)
    }

    /**
     * Runs only when the remote config enables daily challenges and the current challenge status
     * is a Resource.Success. It shows a loader, which the 2790 branch of onSocketMessage hides,
     * and passes an empty JSON object to AnalyticsLogger.send under "GET_CHALLENGE_STATUS".
     */
    private fun requestChallengeStatus() {
        val config = remoteConfig
        if (config != null && config.isDailyChallengeEnabled) {
            val result = GlobalData.dailyChallengeStatus.value
            if (result != null && result is Resource.Success<*>) {
                showLoader(getString(R.string.please_wait))
                val jsonObject = JSONObject()
                AnalyticsLogger.send(jsonObject, "GET_CHALLENGE_STATUS")
            }
        }
    }

    /**
     * Uses the binding, so it must run after setupContentView, as onCreate does.
     */
    private fun setupClickListeners() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_chips)
        if (drawable != null) {
            drawable.setBounds(0, 0, scaleToScreen(30), scaleToScreen(30))
        }

        val binding = requireBinding()
        binding.btnLobby.setOnClickListener(this)
        // Removes the prize column header when balances are to be hidden.
        if (Functions.shouldHideBalance(this)) {
            binding.prizeHeader.visibility = View.GONE
        }
        binding.whatsAppShare.setOnClickListener { v1 -> onWhatsAppClick(v1) }
        binding.commonShare.setOnClickListener { v1 -> onCommonShareClick(v1) }
        binding.fbShare.setOnClickListener { v1 -> onFacebookClick(v1) }
        // Close goes through the same lobby handler as the back key, not through onClick.
        binding.closeBtn.setOnClickListener { v1 -> onGoToLobbyClick(v1) }
    }

    /**
     * Hides both the share icons and the share prompt text; this is used when the user did not win
     * or when the remote config turns sharing off.
     */
    private fun hideShareViews() {
        val binding = requireBinding()
        binding.llShareIcons.visibility = View.GONE
        binding.shareSuccessText.visibility = View.GONE
    }

    /**
     * Draws winningAmount into a bitmap just big enough for it. The height is the font ascent plus
     * descent, rounded up by 0.5. With an empty amount the width becomes 0, which
     * Bitmap.createBitmap rejects, and shareScore's catch then hides the loader.
     */
    private fun createTextBitmap(textSizePx: Float, color: Int): Bitmap {
        val textPaintObject = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaintObject.textSize = textSizePx
        textPaintObject.color = color
        textPaintObject.typeface = ResourcesCompat.getFont(this, R.font.aller)
        textPaintObject.textAlign = Paint.Align.LEFT
        // The text is drawn with its baseline at -ascent, so glyphs reaching above the baseline
        // start at y = 0.
        val baseline = -textPaintObject.ascent() // ascent() is negative
        val width = (textPaintObject.measureText(winningAmount) + 0.5f).toInt()
        val height = (baseline + textPaintObject.descent() + 0.5f).toInt()
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvasObject = Canvas(image)
        canvasObject.drawText(winningAmount, 0f, baseline, textPaintObject)
        return image
    }

    /**
     * Stores ltid in lastLtid before building the request, so it can be resent even if building
     * the JSON throws. The request carries ltid, isWin and the game name and is passed to
     * AnalyticsLogger.send under "CG_TOURNAMENTS".
     */
    private fun sendTournamentResult(ltid: String) {
        try {
            lastLtid = ltid
            val requestParams = JSONObject()
            requestParams.put("ltid", ltid)
            requestParams.put("isWin", isWin)
            requestParams.put("gameName", Constants.GAME_NAME.LUDO.name)
            AnalyticsLogger.send(requestParams, "CG_TOURNAMENTS")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to filesDir/app-share/scorecard.jpg, replacing
     * any earlier file, and returns a FileProvider content URI with the authority
     * "<package>.provider". It returns null if writing or URI lookup throws IOException. With a
     * null bitmap the file is created but nothing is written.
     */
    private fun saveShareImage(bitmap: Bitmap?): Uri? {
        var fileProviderUri: Uri? = null

        val outputDir = File(filesDir, "app-share")
        if (!outputDir.exists())
            outputDir.mkdirs()
        val imageFile = File(outputDir, "scorecard.jpg")

        try {
            val fileOutputStream = FileOutputStream(imageFile)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.close()

            val authority = String.format("%s.provider", "in.ludo.supremegold")
            fileProviderUri = FileProvider.getUriForFile(this, authority, imageFile)

        } catch (e: IOException) {
            ErrorLogger.logException(e)
        }

        return fileProviderUri
    }

    /**
     * Shows a loader; shareImage hides it, and so does the catch block on failure. The banner is
     * built only while shareBitmap is null. If the card's drawing cache is null, the banner stays
     * null and a null bitmap is shared.
     */
    private fun shareScore(i: Int) {
        showLoader(getString(R.string.please_wait))
        try {
            if (shareBitmap == null) {
                val scaleRatio: Float
                requireBinding().resultCard.isDrawingCacheEnabled = true
                val bitmap = requireBinding().resultCard.drawingCache
                if (bitmap != null) {
                    // Copies the drawing cache, because resizeBitmap recycles the bitmap it is
                    // given and the cache must stay usable.
                    val original = Bitmap.createBitmap(bitmap)

                    val background = BitmapFactory.decodeResource(resources, R.drawable.share_banner_template)
                    // Keeps the card's aspect ratio. A 400x200 card on a 500 px tall template
                    // becomes 280 px tall (500 * 0.56) and 560 px wide (280 * 2.0).
                    scaleRatio = original.width.toFloat() / original.height.toFloat()
                    val resizedHeight = (background.height * shareLayout.heightRatio).toInt()
                    val resizedWidth = (resizedHeight * scaleRatio).toInt()
                    val scaledBitmap = resizeBitmap(original, resizedWidth, resizedHeight)
                    val textBitmap = createTextBitmap((background.height * shareText.textSizeRatio).toFloat(), Color.WHITE)

                    shareBitmap = composeShareBanner(background, scaledBitmap, textBitmap)
                }
            }
            shareImage(shareBitmap, i)
        } catch (e: Exception) {
            hideLoader()
            ErrorLogger.logException(e)
        }

    }

    /**
     * Draws the template unscaled, then the card and the amount bitmap on top at offsets derived
     * from the ratio holders.
     */
    private fun composeShareBanner(background: Bitmap, scaledBitmap: Bitmap, textBitmap: Bitmap): Bitmap {
        val resultant = Bitmap.createBitmap(background.width, background.height, background.config)
        val canvasObject = Canvas(resultant)
        canvasObject.drawBitmap(background, Matrix(), null)

        // Centres the card in a column that is widthRatio of the template width, starting at
        // xOffsetRatio of it. For a 1000 px template and a 560 px card: (320 - 560) / 2 + 580 =
        // 460. A card wider than the column moves left.
        val xOffset = (background.width * shareLayout.widthRatio - scaledBitmap.width) / 2 + background.width * shareLayout.xOffsetRatio
        // With a 500 px template and overlayOffset 0 this is 190.
        val yOffset = background.height * shareLayout.yOffsetRatio - overlayOffset / 2

        val textXOffset = background.width * shareText.overlayXRatio
        val textYOffset = background.height * shareText.overlayYRatio

        canvasObject.drawBitmap(scaledBitmap, xOffset.toFloat(), yOffset.toFloat(), null)
        canvasObject.drawBitmap(textBitmap, textXOffset.toFloat(), textYOffset.toFloat(), null)
        return resultant
    }

    /**
     * Scales bm to exactly newWidth x newHeight; 400x200 to 560x280 uses factors 1.4 and 1.4. The
     * input is recycled afterwards, so callers must not use it again.
     */
    private fun resizeBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val matrix = Matrix()
        matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)
        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
        bm.recycle()
        return resizedBitmap
    }

    /**
     * Shows the "registering" loader, which the 2805 branch of onSocketMessage hides. It passes
     * ltid and the game name to AnalyticsLogger.send under "REGISTER_CG_TOURNAMENT". Failures
     * while building the request are only logged, and the loader then stays up.
     */
    private fun registerForTournament(ltid: Long) {
        try {
            val requestParams = JSONObject()
            requestParams.put("ltid", ltid)
            requestParams.put("gameName", Constants.GAME_NAME.LUDO.name)
            showLoader(getString(R.string.registering))
            AnalyticsLogger.send(requestParams, "REGISTER_CG_TOURNAMENT")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    private fun shareImage(bitmap: Bitmap?, i: Int) {
        // Campaign info decides below whether the message text goes with the image.
        val application = applicationContext as ZupeeApplication
        val campaignInfo = application.campaignInfo
        // Hides the loader shown by shareScore before any dialog or chooser opens.
        hideLoader()
        val shareType: String
        // Code 3 opens the SDK share dialog with the message as the caption. Code 1 sends to one
        // fixed package. Any other code opens a chooser open to every app.
        if (i == 3) {
            shareType = "fb"
            val photo = SharePhoto.Builder()
            photo.setCaption(shareMessage)
            photo.setBitmap(bitmap)
            val photoContent = ShareMediaContent.Builder().addMedium(photo.build()).build()
            ShareDialog(this).show(photoContent, ShareDialog.Mode.AUTOMATIC)
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            // The image goes as a content URI from saveShareImage, which may be null if saving
            // failed.
            val uri = saveShareImage(bitmap)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            shareType = if (i == 1) {
                intent.setPackage("com.whatsapp")
                "whatsapp"
            } else
                "others"
            // Text goes with the image only when the application has campaign info; the SDK dialog
            // path always uses the message as its caption.
            if (campaignInfo != null) {
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            }
            try {
                startActivity(Intent.createChooser(intent, "Share you score..."))
            } catch (anf: ActivityNotFoundException) {
                ErrorLogger.logException(anf)
            }

        }
        val params = mapOf(
            "uid" to UserPrefs.getUid(),
            "packageName" to "in.ludo.supremegold",
            "date" to Date(TimeUtils.now()),
            "t" to shareType,
            "gameName" to Constants.GAME_NAME.LUDO.name
        )
        EventTracker.getInstance().tracker(this).pushEvent(EventTracker.getInstance().scoreShareEvent, params)
    }

    /**
     * Acts only while the tournament card group is visible. It swaps the auto-join row for the
     * close and register buttons and puts the entry fee into the button text.
     */
    private fun showRegisterButton() {
        val winnerBinding = requireBinding()
        if (winnerBinding.tournamentGroup.visibility == View.VISIBLE) {
            winnerBinding.autoRegisterGroup.visibility = View.GONE
            winnerBinding.closeBtn.visibility = View.VISIBLE
            winnerBinding.btnRegister.visibility = View.VISIBLE
            winnerBinding.btnRegister.text = String.format(getString(R.string.join_now_at), entryFee)
        }
    }

    /**
     * Ignores the call while a timer is already running, so a second card message cannot start a
     * parallel countdown.
     */
    fun startAutoJoinTimer(timeout: Long, ltid: Long) {
        if (autoJoinTimer == null) {
            autoJoinTimer = AutoJoinCountDownTimer(timeout, this, ltid)
            autoJoinTimer?.start()
        }
    }

    /**
     * Safe to call repeatedly. onFinish, onPause, onDestroy and the cancel button all call it, and
     * it resets the field so a new timer can start.
     */
    fun cancelAutoJoinTimer() {
        if (autoJoinTimer != null) {
            autoJoinTimer?.cancel()
            autoJoinTimer = null
        }
    }

    /**
     * Request 102 comes from the deposit flow in onRejoinClick. On RESULT_OK the last tournament
     * result request is sent again, provided one was sent before.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (lastLtid.isNotEmpty()) {
                sendTournamentResult(lastLtid)
            }
        }
    }

    public override fun onBackPressed() {
        ClickSound.play()
        WinEffect.stop()
        finishScreen()
    }

    /**
     * The click sound plays before the debounce check, so rejected taps still make a sound. Taps
     * less than 1000 ms after the last accepted one are ignored.
     */
    override fun onClick(v: View) {
        ClickSound.play()
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        try {
            WinEffect.stop()
            LoseEffect.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        when (v.id) {
            R.id.btn_lobby -> {
                try {
                    // Opens the lobby only when the socket is connected and signup JSON is
                    // present. Otherwise it reconnects with a "reconnecting" message and the user
                    // must tap again.
                    if (appGlobals().socket.isConnected()) {
                        ErrorLogger.log("Clicked on Play Online and socket is Connected from winning screen")
                        if (appGlobals().signupData.getJson() != null && appGlobals().signupData.getJson().isNotEmpty()) {
                            ErrorLogger.log("Clicked on Play Online and Opening Activity")
                            // The lobby target depends on whether balances are hidden.
                            val intent = if (Functions.shouldHideBalance(this))
                                Functions.getLobbyIntent(applicationContext)
                            else
                                Intent(applicationContext, ActivityTournamentLobby::class.java)
                            intent.putExtra("isLudoMode", true)
                            intent.putExtra("gameName", Constants.GAME_NAME.LUDO.toString())
                            val result = GlobalData.dailyChallengeStatus.value
                            var challengeData: DailyChallenge? = null
                            if (result != null && result is Resource.Success<*>) {
                                challengeData = result.data as DailyChallenge?
                            }
                            // Passes the challenge id only when the challenge is COMPLETED and the
                            // stored daily-challenge info belongs to another uid or another dcid.
                            // This way the lobby is told about each completed challenge just once
                            // per user.
                            if (challengeData != null && challengeData.status == ChallengeState.COMPLETED) {
                                val uid = UserPrefs.getUid()
                                // This throws if the stored info is not valid JSON; the outer
                                // catch then only logs it and the lobby does not open.
                                val signupData = JSONObject(UserPrefs.getDailyChallengeInfo())
                                if (!TextUtils.equals(uid, signupData.optString("uid")) ||
                                        !TextUtils.equals(challengeData.get_id(), signupData.optString("dcid"))) {
                                    intent.putExtra("dcid", challengeData.get_id())
                                }
                            }
                            openActivity(intent, true)
                        } else {
                            ErrorLogger.log("Calling socket connection from Dashboard on PWF Click and Signup Data null")
                            appGlobals().socket.connect(getString(R.string.reconnecting))
                        }
                        val params = mapOf(
                            "un" to UserPrefs.getUserName(),
                            "uid" to UserPrefs.getUid(),
                            "packageName" to "in.ludo.supremegold",
                            "gameName" to Constants.GAME_NAME.LUDO.name
                        )

                        EventTracker.getInstance().tracker(applicationContext).pushEvent(if (hasShareCode)
                            EventTracker.getInstance().lobbyClickWithShareCodeEvent
                        else
                            EventTracker.getInstance().lobbyClickEvent, params)
                    } else {
                        ErrorLogger.log("Calling socket connection from Dashboard on Play Online Check")
                        appGlobals().socket.connect(getString(R.string.reconnecting))
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }

            }
            R.id.commonShare -> shareScore(2)
            R.id.fbShare -> shareScore(3)
            R.id.whatsAppShare -> shareScore(1)
        }
    }

    /**
     * Order matters here. The views must exist before the listeners and the result data use the
     * binding. hasShareCode is set only after handleTournamentData, but before the screen event
     * that depends on it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val dataStr = intent.getStringExtra("data")
            isMtt = intent.getBooleanExtra("isMtt", false)
            try {
                val gameConfig = GameConfigs.getConfig(Constants.GAME_NAME.LUDO)
                // If the config lookup fails, remoteConfig stays null. Null then means no
                // challenge request, share options shown and a 10 s auto-join timeout.
                remoteConfig = gameConfig?.remoteConfig
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            setupContentView()
            setupClickListeners()
            handleTournamentData(dataStr)
            requestChallengeStatus()
            if (!TextUtils.isEmpty(intent.getStringExtra("shareCode")))
                hasShareCode = true

            val params = mapOf(
                "un" to UserPrefs.getUserName(),
                "uid" to UserPrefs.getUid(),
                "packageName" to "in.ludo.supremegold",
                "gameName" to Constants.GAME_NAME.LUDO.name
            )

            EventTracker.getInstance().tracker(applicationContext).pushEvent(if (hasShareCode)
                EventTracker.getInstance().winnerScreenWithShareCodeEvent
            else
                EventTracker.getInstance().winnerScreenEvent, params)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        // Placed outside the try, so a reconnect is attempted even when setting up the screen
        // failed.
        if (!appGlobals().socket.isConnected()) {
            appGlobals().socket.connect(getString(R.string.reconnecting))
        }
    }

    /**
     * Stops the win effect and any pending auto-join so a destroyed screen cannot register the
     * user. Each step has its own try so one failure does not skip the others.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            WinEffect.stop()
            cancelAutoJoinTimer()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

        try {
            WinEffect.stop()
            LoseEffect.stop()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

    }

    /**
     * Leaving the screen swaps any running auto-join for the manual register button and cancels
     * the timer. StartApp then shows an ad over the screen.
     */
    override fun onPause() {
        showRegisterButton()
        cancelAutoJoinTimer()
        super.onPause()
        StartAppAd.showAd(this)
    }

    /**
     * Throws and catches a CGPException so the logger gets an exception with a stack trace for
     * failed card or registration replies.
     */
    private fun reportError() {
        try {
            throw CGPException("CGPException")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

    }

    /**
     * Messages the base class handles end here with true. Every code handled below falls through
     * to return false.
     */
    override fun onSocketMessage(msg: Message): Boolean {
        var result = super.onSocketMessage(msg)
        if (result) {
            return true
        }
        when (msg.what) {
            // Code 70 carries JSON whose "message" becomes the loader text.
            70 -> try {
                val data = msg.obj.toString()
                val jsonObject = JSONObject(data)
                val message = jsonObject.optString("message")
                showLoader(message)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }

            71 -> {
                hideLoader()
                overridePendingTransition(0, android.R.anim.slide_out_right)
            }
        // DAILY CHALLENGE ROUNDS
            2790 -> {
                try {
                    val response = JSONObject(msg.obj.toString())
                    if (response.optBoolean("success") && response.has("data")) {
                        val jsonObject = response.getJSONObject("data")
                        handleRoundInfo(jsonObject)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                hideLoader()
            }
        // GET TOURNAMENT CARDS
            2802 -> try {
                val winningData = GlobalData.gson.fromJson(msg.obj.toString(), TournamentCards::class.java)
                if (winningData != null && winningData.isSuccess) {
                    val binding = requireBinding()
                    if (winningData.tournaments != null && !winningData.tournaments.isEmpty()) {
                        binding.btnLobby.visibility = View.GONE
                        binding.shareSuccessText.visibility = View.GONE
                        binding.llShareIcons.visibility = View.GONE
                        binding.closeBtn.visibility = View.GONE
                        // The list was checked to be non-empty just above, so the blank Tournament
                        // fallback is not reached from here.
                        val t = winningData.tournaments?.get(0) ?: TournamentCards().Tournament()
                        // The group is made visible before showRegisterButton can run, because
                        // that method does nothing while the group is hidden.
                        binding.tournamentGroup.visibility = View.VISIBLE
                        binding.tvSuggestion.text = t.getSuggestionText()
                        entryFee = t.getEntryFee()
                        // Button text is the card's text, four tabs, the rupee sign and the fee,
                        // for example "Join\t\t\t\t₹10".
                        val buttonTextToShow = t.getButtonText() + "\t\t\t\t" + "\u20B9" + entryFee
                        binding.tvEntryButton.text = buttonTextToShow
                        binding.tournamentName.text = t.getName()

                        if (!t.getBalanceInsufficient()) {
                            binding.autoRegisterGroup.visibility = View.VISIBLE
                            binding.btnRegister.visibility = View.GONE
                            binding.progressBar.progress = 0
                            val cgTournamentTimerSec = remoteConfig?.cgTournamentTimerSec
                            // Timeout in milliseconds from the remote config seconds; a missing
                            // value gives 10 * 1000 = 10000 ms.
                            val timeout = (cgTournamentTimerSec
                                    ?: 10) * 1000.toLong()
                            startAutoJoinTimer(timeout, t.getLtid())
                        } else {
                            showRegisterButton()
                        }

                        // The listeners are rebound on each card message; the register lambda
                        // captures this tournament t.
                        binding.btnCancel.setOnClickListener { v -> onAutoJoinCancelClick(v) }
                        binding.btnRegister.setOnClickListener { v -> onRejoinClick(t, v) }
                    } else {
                        binding.tournamentGroup.visibility = View.GONE
                        binding.btnLobby.visibility = View.VISIBLE
                    }
                } else {
                    // A failed reply shows and logs its error text when present, otherwise logs
                    // the raw message. Both cases also report a CGPException.
                    if (!TextUtils.isEmpty(winningData.error)) {
                        showToast(winningData.error)
                        ErrorLogger.log(winningData.error)
                        reportError()
                    } else {
                        ErrorLogger.log("CGP get tournament cards error, response = " + msg.obj)
                        reportError()
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }

        // REGISTER FOR TOURNAMENT
            2805 -> {
                hideLoader()
                try {
                    val winningData: JsonObject? = JsonParser.parseString(msg.obj.toString()).asJsonObject
                    // Success requires a "success" field that is true. The object is then mapped
                    // to TournamentRegistration.Result, whose own success flag is checked again.
                    if (winningData != null && winningData.has("success") && winningData.get("success").asBoolean) {
                        val registration = GlobalData.gson.fromJson(winningData, TournamentRegistration.Result::class.java)
                        if (registration != null && registration.success) {
                            val jsonObjectLocal = JSONObject()
                            AnalyticsLogger.send(jsonObjectLocal, "GET_USER_DETAILS")
                            // On success it requests fresh user details and opens the countdown
                            // lobby with the ids and player count from the reply.
                            openCountdownLobby(registration.ltid, registration.cgrid, registration.maxNumberOfPlayers)
                            val params = mapOf(
                                "uid" to UserPrefs.getUid(),
                                "packageName" to "in.ludo.supremegold",
                                "date" to TimeUtils.now(),
                                "ltid" to registration.ltid,
                                "cgrid" to registration.cgrid,
                                "entry_fee" to registration.entryFee
                            )
                            EventTracker.getInstance().tracker(applicationContext).pushEvent("EVENT_CGP_SUCCESS", params)
                        } else {
                            // A mapped failure without an error text shows nothing and leaves the
                            // buttons as they are.
                            if (!TextUtils.isEmpty(registration.error)) {
                                showToast(registration.error)
                                showRegisterButton()
                            }

                        }
                    } else {
                        if (winningData != null) {
                            // Reading "error" throws if the reply lacks that field; the catch
                            // below then only logs it.
                            showToast(winningData.get("error").asString)
                        }
                        showRegisterButton()
                        if (winningData != null) {
                            ErrorLogger.log("CGP get tournament cards error, response = " + winningData.get("error").asString)
                        }
                        reportError()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
        }

        return false
    }

    /**
     * optString and optInt give "" and 0 for missing keys. Rounds are stored when either an id or
     * a non-zero total is present, so a reply with neither changes nothing.
     */
    private fun handleRoundInfo(data: JSONObject) {
        val dcId = data.optString("dcid")
        val totalRounds = data.optInt("totalRounds")
        val completedRounds = data.optInt("completedRounds")
        if (!TextUtils.isEmpty(dcId) || totalRounds != 0) {
            GlobalData.updateChallengeRounds(dcId, totalRounds, completedRounds)
        }
    }

    /**
     * A null payload leaves the screen with its layout defaults. A payload without "data" or with
     * bad JSON is only logged.
     */
    private fun handleTournamentData(data: String?) {
        if (data == null) {
            return
        }

        try {
            val response = JSONObject(data)
            val dataJsonObject = response.getJSONObject("data")

            val tournament = GlobalData.gson.fromJson(dataJsonObject.toString(), TournamentResult::class.java)
            if (tournament == null) {
                finishScreen()
                return
            }

            // Getting decimal formatter
            val decimalFormat = DecimalFormat("#.##")

            // Getting players and sorting the list by player id
            val p = tournament.getPi() ?: emptyList()
            // Sorting by id fixes the order in which players are read. When two players share a w
            // value, the later one in this order overwrites that slot.
            val pi = p.sortedWith(TournamentIdComparator())

            val winnerUns = ArrayList<String>()
            val shouldHideBalance = Functions.shouldHideBalance(this)
            val uid = UserPrefs.getPlayerId()
            // One dp in pixels, used as the border width for the user's highlighted slot.
            val imageHegiht = Functions.dpToPx(this, 1)

            val binding = requireBinding()

            for (player in pi) {
                // Skip players with missing fields
                if (player.get_id() == null || player.getUn() == null || player.getScreenTitle() == null)
                    continue

                run {
                    // Only players with rank 1 are added to winnerIds and winnerUns.
                    if (player.getRank() == 1) {
                        winnerIds.add(player.get_id())
                        winnerUns.add(player.getUn())
                    }

                    val profilePic = Functions.getProfilePicUrl(player.getPpv1(), player.getPp())
                    val chips = Functions.formatChips(player.getChips(), shouldHideBalance)
                    val rank = HtmlCompat.fromHtml(Functions.getRankString(player.getRank()), HtmlCompat.FROM_HTML_MODE_COMPACT)
                    // Only the user's own entry, matched against the stored player id, sets the
                    // title, the win/loss line, the share amount and message and the win flag.
                    if (player.get_id() == uid) {
                        binding.titleText.text = HtmlCompat.fromHtml(player.getScreenTitle(), HtmlCompat.FROM_HTML_MODE_COMPACT)
                        val level = Functions.getWinLossDescription(player)
                        if (level != null) {
                            binding.winLossDescription.root.visibility = View.VISIBLE
                            binding.winLossDescription.root.text = level
                        }
                        if (level == null)
                            binding.winLossDescription.root.visibility = View.GONE

                        winningAmount = decimalFormat.format(player.getChips().toFloat())
                        // A user with an amount of "0" counts as a loser unless their w is 1. For
                        // example, chips 0 with w 2 hides sharing, while chips 0 with w 1 keeps
                        // isWin true.
                        if (winningAmount == "0" && player.getW() != 1) {
                            isWin = false
                            hideShareViews()
                        }

                        if (remoteConfig?.showShareOptions == false) {
                            hideShareViews()
                        }

                        val share = player.getShareMessage()
                        if (!share.isNullOrEmpty())
                            shareMessage = player.getShareMessage()

                        if (isMtt && isWin) {
                            binding.btnLobby.text = getString(R.string.explore_tournaments)
                        }
                    }
                    // w selects the display slot: 1 to 3 fill slots 1 to 3 and any other non-zero
                    // value fills slot 4. Players with w 0 or status "left" get no slot.
                    if (player.getW() != 0 && player.getStatus() != "left") {
                        when (player.getW()) {
                            1 -> {
                                if (player.get_id() == uid) {
                                    binding.tvWinner.visibility = View.VISIBLE
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_crown))
                                    // Only slot 1 gets a background color when it belongs to the
                                    // user; the other slots only get the border.
                                    binding.rank1Layout.setDrawableColor(ContextCompat.getColor(this, R.color.base_light))
                                    binding.rank1Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), imageHegiht)
                                }

                                run {
                                    imageLoader.loadImage(this, profilePic, binding.userImage1)
                                    binding.rank1Label.text = rank
                                    binding.userName1.text = appGlobals().formatUserName(player.getUn())
                                    // Slot 1 shows the raw score, while slots 2 to 4 show the left
                                    // text for a score below 0.
                                    binding.score1.text = player.getScore().toString()
                                    binding.prize1.visibility = if (shouldHideBalance) View.GONE else View.VISIBLE
                                    binding.prize1.text = chips
                                }
                            }
                            2 -> {

                                if (player.get_id() == uid) {
                                    binding.tvWinner.visibility = View.GONE
                                    // The badge comes from rank, not from the slot, and only when
                                    // the user has chips above 0. For example, rank 2 with chips 5
                                    // gives the second-place badge, and rank 2 with chips 0 gives
                                    // the loss badge.
                                    val rankImage = getRankBadge(player.getRank(), player.getChips() > 0)
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, rankImage))
                                    binding.rank2Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), imageHegiht)
                                }

                                run {
                                    binding.rank2Layout.visibility = View.VISIBLE
                                    imageLoader.loadImage(this, profilePic, binding.userImage2)
                                    binding.rank2Label.text = rank
                                    binding.userName2.text = appGlobals().formatUserName(player.getUn())
                                    binding.score2.text = if (player.getScore() > -1) player.getScore().toString() else getString(R.string.cg_left)
                                    binding.prize2.visibility = if (shouldHideBalance) View.GONE else View.VISIBLE
                                    binding.prize2.text = chips
                                }
                            }
                            3 -> {
                                if (player.get_id() == uid) {
                                    binding.tvWinner.visibility = View.GONE
                                    val rankImage = getRankBadge(player.getRank(), player.getChips() > 0)
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, rankImage))
                                    binding.rank3Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), imageHegiht)
                                }

                                run {
                                    binding.rank3Layout.visibility = View.VISIBLE
                                    imageLoader.loadImage(this, profilePic, binding.userImage3)
                                    binding.rank3Label.text = rank
                                    binding.userName3.text = appGlobals().formatUserName(player.getUn())
                                    binding.score3.text = if (player.getScore() > -1) player.getScore().toString() else getString(R.string.cg_left)
                                    binding.prize3.visibility = if (shouldHideBalance) View.GONE else View.VISIBLE
                                    binding.prize3.text = chips
                                }
                            }
                            else -> {
                                if (player.get_id() == uid) {
                                    binding.tvWinner.visibility = View.GONE
                                    binding.ivRankBadge.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wd_loss))
                                    binding.rank4Layout.setBorderColor(ContextCompat.getColor(this, R.color.yellow_text), imageHegiht)
                                }

                                run {
                                    binding.rank4Layout.visibility = View.VISIBLE
                                    imageLoader.loadImage(this, profilePic, binding.userImage4)
                                    binding.rank4Label.text = rank
                                    binding.userName4.text = appGlobals().formatUserName(player.getUn())
                                    binding.score4.text = if (player.getScore() > -1) player.getScore().toString() else getString(R.string.cg_left)
                                    binding.prize4.visibility = if (shouldHideBalance) View.GONE else View.VISIBLE
                                    binding.prize4.text = chips
                                }

                            }
                        }
                    }
                }
            }
            // For a "CG" result with an ltid, the result request is sent; the card group then
            // depends on a later 2802 reply. Other results hide the card group and show the lobby
            // button at once.
            if (tournament.getTournamentType() == "CG" && tournament.getLtid() != null) {
                sendTournamentResult(tournament.getLtid())
            } else {
                run {
                    binding.tournamentGroup.visibility = View.GONE
                }
                run {
                    binding.btnLobby.visibility = View.VISIBLE
                }
            }

            // Confetti follows isWin, the user's own outcome; the listener hides the view when it
            // ends.
            if (isWin) {
                binding.lottieConfettiAnimation.visibility = View.VISIBLE
                binding.lottieConfettiAnimation.playAnimation()
                binding.lottieConfettiAnimation.addAnimatorListener(ConfettiEndListener(binding))
            }

            // Multi-table results make the prize column INVISIBLE, overriding the slot settings
            // above while keeping the column's space in the layout.
            if (isMtt) {
                binding.prizeHeader.visibility = View.INVISIBLE
                binding.prize1.visibility = View.INVISIBLE
                binding.prize2.visibility = View.INVISIBLE
                binding.prize3.visibility = View.INVISIBLE
                binding.prize4.visibility = View.INVISIBLE
            }

            // The sound effect follows rank 1 membership, which can differ from isWin; for
            // example, a rank-2 user with chips above 0 hears the lose effect with confetti
            // showing.
            if (winnerIds.contains(UserPrefs.getPlayerId())) {
                WinEffect.start(applicationContext)
            } else {
                LoseEffect.start(applicationContext)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }

    }

    /**
     * Returns the crown, second or third badge for ranks 1 to 3 when winnings exist. Every other
     * case, including rank 1 without winnings, gets the loss drawable.
     */
    private fun getRankBadge(rank: Int, winningsAvailable: Boolean): Int {
        var id = R.drawable.wd_loss
        if (winningsAvailable) {
            if (rank == 1) {
                id = R.drawable.ic_crown
            } else if (rank == 2) {
                id = R.drawable.ic_badge_2nd
            } else if (rank == 3) {
                id = R.drawable.ic_badge_3rd
            }
        }
        return id
    }

    /**
     * Returns the field itself, not a copy, so callers see and can change the same list.
     */
    fun getWinnerIds(): ArrayList<String> {
        return winnerIds
    }

    /**
     * Scales a size from a 720 px reference height to the screen height with integer math; 30 on a
     * 1440 px screen gives 60.
     */
    fun scaleToScreen(input: Int): Int {
        return input * appGlobals().screenHeight / 720
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityWinnerBinding {
        return ActivityWinnerBinding.inflate(inflater)
    }

    /**
     * Starts the countdown lobby with the tournament id, the registration id and the player count
     * under "np".
     */
    private fun openCountdownLobby(ltid: Long, cgrid: Long, np: Int) {
        val intent = Intent(this, ActivityCountdownAndLobby::class.java)
        intent.putExtra("ltid", ltid)
        intent.putExtra("cgrid", cgrid)
        intent.putExtra("np", np)
        openActivity(intent, true)
    }

}
