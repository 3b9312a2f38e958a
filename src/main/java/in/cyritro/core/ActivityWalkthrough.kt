/*
 * An Android activity that shows one onboarding step, chosen at launch: a paged walkthrough, a
 * referral-code form, or an info-graphic screen. If the step is anything else, it opens the
 * dashboard. When the intent carries a "gameName" extra, the step, walkthrough and theme come from
 * that game's config in GameConfigRepository; otherwise they come from the application's
 * onBoardingConfig. Applying a referral code sends a request through AnalyticsLogger. The outcome
 * is handled when message 2723 reaches onHandleMessage, which reads the referralCode and
 * isLinkReferral fields set beforehand. Finishing a step passes control to
 * onBoardingConfig.navigateToStep, and the activity pushes analytics events along the way.
 */
package `in`.cyritro.core

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.bros.block.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.google.gson.JsonIOException
import com.startapp.sdk.adsbase.StartAppAd
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.Constants
import `in`.cyritro.core.utils.ZupeeApplication
import org.json.JSONObject
import unnamed.ActivityWalkthroughBinding
import unnamed.AnimUtils
import unnamed.AppFlags
import unnamed.AppUtils
import androidx.core.content.ContextCompat
import unnamed.CrashReporter
import unnamed.EditTextUtils
import unnamed.EventTracker
import unnamed.GameConfigRepository
import unnamed.GameTheme
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.Glide
import androidx.core.text.HtmlCompat
import unnamed.InfoTile
import unnamed.InfoTileBinding
import com.google.gson.JsonParser
import unnamed.OnboardingCallback
import androidx.viewpager.widget.PagerAdapter
import unnamed.ReferralLayoutBinding
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestListener
import unnamed.AnalyticsLogger
import com.bumptech.glide.request.target.Target
import unnamed.TimeUtils
import io.branch.referral.util.BranchEvent
import unnamed.UserPreferences
import unnamed.Walkthrough
import unnamed.WalkthroughItemBinding
import unnamed.WalkthroughScreen
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Hosts all three onboarding layouts in a single binding and toggles groups inside
 * layoutOnboarding, so only the branch picked in onCreate is ever configured.
 */
class ActivityWalkthrough : BaseActivityKotlin<ActivityWalkthroughBinding>() {

    /**
     * Resolved once in onCreate and falls back to DASHBOARD when no config supplies a step.
     * completeWalkthrough later reads it to record the finished step and to ask the config for the
     * next one.
     */
    private var currentStep: OnboardingSteps? = null
    private var app: ZupeeApplication? = null
    /**
     * Starts empty and is replaced only when the walkthrough has screens. With an empty array,
     * screens.size - 1 is -1, so on page 0 the Next button calls goToNextPage, whose 0 < -1 check
     * then does nothing.
     */
    private var screens = arrayOf<WalkthroughScreen>()
    /**
     * An empty value selects the app-wide onboarding. Any other value is passed to
     * Constants.GAME_NAME.valueOf, which throws IllegalArgumentException unless it names one of
     * that enum's constants.
     */
    private var gameName: String = ""

    override fun inflateBinding(inflater: LayoutInflater): ActivityWalkthroughBinding {
        return ActivityWalkthroughBinding.inflate(inflater)
    }

    /**
     * Runs the base class back handling first, then requests an ad through StartAppAd.
     */
    override fun onBackPressed() {
        handleBackPressed()
        StartAppAd.showAd(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is read only when present, so gameName stays empty for app-level onboarding.
        if (intent.hasExtra("gameName")) {
            gameName = intent.getStringExtra("gameName").toString()
        }
        app = application as ZupeeApplication
        // Game onboarding reads the game's config and app onboarding reads the application's
        // config. Either chain yields null if any link is missing.
        currentStep = if (gameName.isNotEmpty()) {
            GameConfigRepository.getGameConfig(Constants.GAME_NAME.valueOf(gameName))?.onBoardingConfig?.currentStep
        } else app?.onBoardingConfig?.currentStep
        // Logged before the DASHBOARD fallback, so a missing config shows up as a null step name.
        logMessage("Start On boarding for step ${currentStep?.name}")
        if (currentStep == null) {
            currentStep = OnboardingSteps.DASHBOARD
        }
        // DASHBOARD, including the fallback, lands in the else branch and leaves through
        // openDashboard.
        when (currentStep) {
            OnboardingSteps.WALKTHROUGH -> setupWalkthroughScreen()
            OnboardingSteps.REFERRAL -> setupReferralScreen()
            OnboardingSteps.INFO_GRAPHIC -> setupInfoGraphicScreen()
            else -> {
                logMessage("Error WalkThrough no match found for step ${currentStep?.name}, opening dashboard, finishing current activity")
                openDashboard()
            }
        }
    }

    /**
     * The base handler gets the first chance to claim the message. The cases handled here still
     * return false.
     */
    override fun onHandleMessage(msg: Message): Boolean {
        if (super.onHandleMessage(msg)) return true
        when (msg.what) {
            // shows the progress text carried by the message
            70 -> {
                try {
                    // optString yields an empty string when "message" is absent. A non-JSON
                    // payload is logged, and no loader is shown.
                    val message = JSONObject(msg.obj.toString()).optString("message")
                    showLoading(message)
                } catch (e: Exception) {
                    CrashReporter.logException(e)
                }
            }
            71 -> {
                hideLoading()
            }
            // result of the referral code redemption
            2723 -> {
                // The loader shown by redeemReferralCode is hidden whatever the outcome.
                hideLoading()
                try {
                    // The payload is expected to have a boolean "success". On success,
                    // "data.message" is read; otherwise the top-level "error" string is read.
                    val jsonObject = JsonParser.parseString(msg.obj.toString()).asJsonObject
                    if (jsonObject.get("success").asBoolean) {
                        val returnMap: MutableMap<String, Any> = HashMap()
                        returnMap["uid"] = UserPreferences.getUserId()
                        // referralCode is lateinit and is assigned in onApplyReferralClick before
                        // any redemption request is sent.
                        returnMap["code_used"] = referralCode
                        returnMap["date"] = Date(TimeUtils.getCurrentTime())
                        returnMap["packageName"] = "in.ludo.supremegold"
                        // "link" marks codes auto-applied from a pending referral in
                        // setupReferralScreen; every other apply is reported as "manually".
                        returnMap["mode"] = if (isLinkReferral) "link" else "manually"
                        val eventManager =
                            EventTracker.getInstance().getEventManager(this)
                        eventManager.pushEvent(EventTracker.getInstance().referralSuccessfullEvent, returnMap)
                        BranchEvent("REFERRAL_SUCCESSFUL").logEvent(this)
                        UserPreferences.setReferralApplied(true)
                        showReferralSuccess(jsonObject.get("data").asJsonObject.get("message").asString)
                    } else {
                        showReferralError(jsonObject.get("error").asString)
                    }
                } catch (e: JsonIOException) {
                    CrashReporter.logException(e)
                }
                // Reset after each result so a later manual apply is not reported as a link
                // referral.
                isLinkReferral = false
            }
            2807 -> {
                // Clears the game's onboarding config before closing, so a later lookup of that
                // game no longer finds one.
                GameConfigRepository.getGameConfig(Constants.GAME_NAME.valueOf(gameName))?.onBoardingConfig = null
                finish()
            }
        }
        return false
    }

    /**
     * Set only by the pending-code path in setupReferralScreen and cleared after message 2723.
     */
    private var isLinkReferral = false
    /**
     * Reading this before onApplyReferralClick assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var referralCode: String

    private fun redeemReferralCode(referralCode: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("referralCode", referralCode)
            // The flag is added to the payload only when true, so a non-signup request carries
            // just "referralCode".
            if (UserPreferences.isSignUpFlow()) {
                jsonObject.put("isSignUpFlow", UserPreferences.isSignUpFlow())
            }
            // The loader stays up until message 71 or 2723 arrives, or until building the request
            // throws.
            showLoading(resources.getString(R.string.redeeming))
            AnalyticsLogger.send(
                jsonObject,
                "REDEEM_REFERRAL_CODE"
            )
        } catch (e: Exception) {
            CrashReporter.logException(e)
            hideLoading()
        }
    }

    /**
     * Records a synthetic exception through CrashReporter before leaving. It picks the tournament
     * lobby or Dashboard from AppFlags and copies this activity's extras onto the new intent.
     */
    private fun openDashboard() {
        CrashReporter.logException(Exception("ERROR ON-BOARDING "))
        val nextIntent = if (AppFlags.isTournamentLobbyHome) {
            Intent(this, ActivityTournamentLobby::class.java)
        } else {
            Intent(this, Dashboard::class.java)
        }
        intent.extras?.let { nextIntent.putExtras(it) }
        launchActivity(nextIntent, true)
    }

    private fun onApplyReferralClick(referralBinding: ReferralLayoutBinding) {
        // The stored code is trimmed but keeps its case, while the request is uppercased: " ab12 "
        // is stored as "ab12" and sent as "AB12".
        referralCode = referralBinding.etReferralCode.text.toString().trim()
        applyReferralCode(referralCode)
    }

    private fun applyReferralCode(referralCode: String?) {
        // The button sound plays even when the code is rejected.
        AnimUtils.playButtonSound()
        // A null or empty code only shows a toast, and no request is made.
        if (referralCode != null && referralCode.isNotEmpty()) {
            redeemReferralCode(referralCode.uppercase(Locale.getDefault()))
        } else {
            Toast.makeText(
                this@ActivityWalkthrough,
                resources.getString(R.string.refer_n_earn_valid_code),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Game onboarding asks the game's config for the step after WALKTHROUGH. App onboarding
     * records currentStep as done and moves to the next step, falling back to the dashboard when
     * that is impossible.
     */
    private fun completeWalkthrough() {
        AnimUtils.playButtonSound()
        if (!gameName.isNullOrBlank()) {
            val onBoardingConfig =
                GameConfigRepository.getGameConfig(Constants.GAME_NAME.valueOf(gameName))?.onBoardingConfig
            if (onBoardingConfig != null) {
                // The callback marks this game's onboarding complete only once navigateToStep
                // calls onComplete.
                onBoardingConfig.navigateToStep(
                    this,
                    onBoardingConfig.getNext(OnboardingSteps.WALKTHROUGH),
                    intent.extras,
                    object : OnboardingCallback {
                        override fun onComplete() {
                            markGameOnboardingComplete()
                        }
                    })
            } else {
                Toast.makeText(
                    this,
                    R.string.some_error_occured,
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // Stays false when currentStep or the application's onBoardingConfig is null, which
            // routes to the error toast and the dashboard.
            var hasNavigated = false
            try {
                val jsonObject = JSONObject()
                AnalyticsLogger.send(
                    jsonObject,
                    "WALKTHROUGH_COMPLETED"
                )
                val returnMap: MutableMap<String?, Any?> = HashMap()
                returnMap["uid"] = UserPreferences.getUserId()
                returnMap["date"] = Date(TimeUtils.getCurrentTime())
                returnMap["packageName"] = "in.ludo.supremegold"
                // The app-onboarding completion event is pushed only when the step being finished
                // is REFERRAL.
                if (currentStep == OnboardingSteps.REFERRAL) {
                    val eventManager = EventTracker.getInstance().getEventManager(this)
                    eventManager.pushEvent("EVENT_APP_ONBOARDING_COMPLETE", returnMap)
                }
            } catch (e: Exception) {
                CrashReporter.logException(e)
            }
            currentStep?.let {
                // Saves a one-entry map keyed by the enum name, e.g. {"INFO_GRAPHIC": true} after
                // the info-graphic step.
                val preferenceMap = mapOf(it.name to true)
                UserPreferences.saveOnboardingSteps(preferenceMap)
                app?.onBoardingConfig?.apply {
                    // this here is the onBoardingConfig receiver, so getNext is the config's own
                    // method applied to the finished step.
                    navigateToStep(this@ActivityWalkthrough, getNext(it), intent.extras)
                    hasNavigated = true
                }
            }
            if (!hasNavigated) {
                Toast.makeText(
                    this,
                    R.string.some_error_occured,
                    Toast.LENGTH_SHORT
                ).show()
                logMessage("Error WalkThrough no value for step, opening dashboard, finishing current activity")
                openDashboard()
            }
        }
    }

    /**
     * Sends the completion event with the game name and persists the per-game completion flag. A
     * failure in either is logged and swallowed.
     */
    private fun markGameOnboardingComplete() {

        try {
            val app = application as ZupeeApplication

            val params = JSONObject()
            params.put("gameName",gameName)

            AnalyticsLogger.send(params,"GAME_ON_BOARDING_COMPLETE")

            UserPreferences.setGameOnboardingComplete(gameName,true)

        } catch (e: Exception) {
            CrashReporter.logException(e)
        }

    }

    /**
     * Hides the apply button and shows the server text, or a default string when that text is null
     * or empty. isSelected false marks the error state on the same status view that success sets
     * to true.
     */
    private fun showReferralError(errorMessage: String?) {
        binding.layoutOnboarding.layoutReferral?.let {
            it.btnApply.visibility = View.GONE
            it.tvReferralStatus.text = errorMessage.takeIf { msg -> !msg.isNullOrEmpty() } ?: getString(
                R.string.code_applied_failed
            )
            it.tvReferralStatus.isSelected = false
            it.tvReferralStatus.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike the error case, success also locks the field and clears its compound drawables, so
     * the code cannot be edited again.
     */
    private fun showReferralSuccess(successMessage: String?) {
        binding.layoutOnboarding.layoutReferral?.let {
            it.btnApply.visibility = View.GONE
            it.tvReferralStatus.text = successMessage.takeIf { msg -> !msg.isNullOrEmpty() } ?: getString(
                R.string.code_applied_successfully
            )
            it.tvReferralStatus.isSelected = true
            it.tvReferralStatus.visibility = View.VISIBLE
            it.etReferralCode.isEnabled = false
            it.etReferralCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Starts from the white color resource and keeps it when Color.parseColor throws. A null or
     * malformed string is therefore logged and yields white.
     */
    private fun parseColorSafe(color: String?): Int {
        var bgColor: Int
        var stringColor: String?
        stringColor = color
        bgColor = ContextCompat.getColor(this, R.color.white)
        try {
            bgColor = Color.parseColor(stringColor)
        } catch (e: Exception) {
            CrashReporter.logException(e)
        }
        return bgColor
    }

    private fun setupReferralScreen() {
        val data = app?.onBoardingConfig?.referral
        // A missing app config gives a limit of 0, which is passed straight to
        // AppUtils.setMaxLength.
        val maxLength = app?.appConfig?.referralCharacterLimit ?: 0
        val itemBinding = binding.layoutOnboarding.apply {
            root.visibility = View.VISIBLE
            gpReferral.visibility = View.VISIBLE
            gpInfoGraphic.visibility = View.GONE
            // The button label comes from config, with R.string.btn_claim_bonus when that is null
            // or empty.
            btnAction.text = AppUtils.ifNullOrEmpty(data?.next, getString(R.string.btn_claim_bonus))
            btnAction.setOnClickListener { completeWalkthrough() }
        }
        val infoWidgetBinding = itemBinding.layoutInfoWidget
        data?.infoWidget?.let {
            infoWidgetBinding.tvTitle.setTextColor(parseColorSafe(it.colors?.titleColor))
            infoWidgetBinding.tvSubtitle.setTextColor(parseColorSafe(it.colors?.subtitleColor))

            infoWidgetBinding.tvTitle.text = it.title?.let { html -> HtmlCompat.fromHtml(html, 63) }
            infoWidgetBinding.tvSubtitle.text = it.subtitle?.let { html -> HtmlCompat.fromHtml(html, 63) }
            // Only indices 0 to 3 map to tile views, so tiles past the fourth are ignored. Tile
            // views for missing entries keep the visibility set in the layout.
            val size = it.tiles?.size ?: 0
            for (i in 0 until size) {
                val infoTile = it.tiles?.get(i)
                when (i) {
                    0 -> {
                        bindInfoTile(infoWidgetBinding.tile1, infoTile)
                    }
                    1 -> {
                        bindInfoTile(infoWidgetBinding.tile2, infoTile)
                    }
                    2 -> {
                        bindInfoTile(infoWidgetBinding.tile3, infoTile)
                    }
                    3 -> {
                        bindInfoTile(infoWidgetBinding.tile4, infoTile)
                    }
                }
            }
        } ?: run {
            logMessage("ON_BOARDING: Error inflating info tiles, no data to inflate")
        }
        // An already applied referral gets the stored code and the success state, with no watcher
        // or click handler. Any other case, including null data, gets the editable form.
        data?.takeIf { it.isAlreadyApplied == true }?.run {
            itemBinding.layoutReferral.apply {
                AppUtils.setMaxLength(etReferralCode, maxLength)
                etReferralCode.setText(code)
                showReferralSuccess(message)
            }
        } ?: run {
            itemBinding.layoutReferral.apply {
                AppUtils.setMaxLength(etReferralCode, maxLength)
                EditTextUtils.configure(etReferralCode)
                etReferralCode.setText(data?.code)
                // The watcher is attached before the pending code is written, so setText enables
                // the apply button before callOnClick runs.
                etReferralCode.addTextChangedListener(ReferralCodeWatcher(this))
                btnApply.setOnClickListener { onApplyReferralClick(this) }
                // A non-empty pending code is treated as a link referral: it is written into the
                // field and applied at once through the normal click path.
                val strRefCode = UserPreferences.getPendingReferralCode()
                strRefCode?.let {
                    if (it.isNotEmpty()) {
                        isLinkReferral = true
                        etReferralCode.setText(it)
                        btnApply.callOnClick()
                    }
                }
            }
        }
        trackScreenView()
    }

    /**
     * Reveals the tile and fills its label and icon. A null tile yields a null label, and Glide is
     * asked to load a null model.
     */
    private fun bindInfoTile(binding: InfoTileBinding, ip: InfoTile?) {
        binding.apply {
            binding.root.visibility = View.VISIBLE
            binding.tvLabel.text = ip?.label
            Glide.with(this@ActivityWalkthrough).load(ip?.iconUrl)
                .into(binding.ivIcon)
        }
    }

    /**
     * Shows the info-graphic group and hides the referral group. The header and button labels fall
     * back to string resources when the config is missing or empty.
     */
    private fun setupInfoGraphicScreen() {
        val data = app?.onBoardingConfig?.infoGraphic
        binding.layoutOnboarding.apply {
            root.visibility = View.VISIBLE
            gpReferral.visibility = View.GONE
            gpInfoGraphic.visibility = View.VISIBLE
            Glide.with(this@ActivityWalkthrough)
                .load(data?.infoGraphic)
                .into(ivInfoGraphic)
            tvHeader.text = AppUtils.ifNullOrEmpty(data?.header, getString(R.string.welcome))
            btnAction.text = AppUtils.ifNullOrEmpty(data?.next, getString(R.string.next))
            btnAction.setOnClickListener { completeWalkthrough() }
        }
        trackScreenView()
    }

    /**
     * Takes both the walkthrough and the theme from the game's config when gameName is set. App
     * onboarding gets no theme.
     */
    private fun setupWalkthroughScreen() {
        val walkthrough: Walkthrough?
        val theme: GameTheme?

        if (gameName.isNotEmpty()) {
            theme = GameConfigRepository.getGameConfig(Constants.GAME_NAME.valueOf(gameName))?.gameTheme

            walkthrough =
                GameConfigRepository.getGameConfig(Constants.GAME_NAME.valueOf(gameName))?.onBoardingConfig?.walkthrough

        } else {
            theme =null
            walkthrough = app?.onBoardingConfig?.walkthrough

        }

        // setupViewPager runs whenever a walkthrough exists, even with no screens, and does not
        // run at all when it is null.
        walkthrough?.apply {
            if (!screens.isNullOrEmpty()) {
                this@ActivityWalkthrough.screens = screens!!
            }
            setupViewPager(this)
        }
        binding.apply {
            btnPrev.setOnClickListener {
                goToPreviousPage()
            }
            btnNext.setOnClickListener {
                // On the last page Next finishes the step; elsewhere it advances one page.
                if (viewPager.currentItem == screens.size - 1) {
                    completeWalkthrough()
                } else {
                    goToNextPage()
                }
            }
        }



        try {

            // All three colors are parsed before any is applied, so one malformed value makes
            // Color.parseColor throw and none of them are set. Blank values fall back to color
            // resources.
            theme?.apply {
                val bg = if (primary.isNullOrBlank())
                    AppUtils.getColorCompat(this@ActivityWalkthrough, R.color.theme_v2_bg_primary) else Color.parseColor(
                    primary
                )

                val primaryBtnBg =
                    if (this.accent.isNullOrBlank()) AppUtils.getColorCompat(
                        this@ActivityWalkthrough,
                        R.color.theme_v2_di_serria
                    ) else
                        Color.parseColor(this.accent)


                val primaryBtnText =
                    if (text.isNullOrBlank()) AppUtils.getColorCompat(this@ActivityWalkthrough, R.color.white) else
                        Color.parseColor(this.text)

                binding.apply {
                    bgLayout.setBackgroundColor(bg)
                    btnNext.setLayoutColors(primaryBtnBg, primaryBtnBg, primaryBtnBg)
                    btnNext.setTextColor(primaryBtnText)
                }
            }

        } catch (e: Exception) {
            CrashReporter.logException(e)
        }
        val returnMap1: MutableMap<String?, Any?> = mutableMapOf(
            "uid" to UserPreferences.getUserId(),
            "date" to Date(TimeUtils.getCurrentTime()),
            "packageName" to "in.ludo.supremegold"
        )

        // The screen-view event is named for game rules by default and switches to game
        // onboarding, with a gameName entry, when a game is set.
        var eventName = "EVENT_SCREEN_VIEW_GAME_RULES"
        if (gameName.isNotEmpty()) {
            eventName = "EVENT_SCREEN_VIEW_GAME_ONBOARDING"
            returnMap1.putAll(mapOf("gameName" to gameName))
        }

        val eventManager =
            EventTracker.getInstance().getEventManager(this)
        eventManager?.pushEvent(eventName, returnMap1)

    }

    /**
     * The sound plays only when a move actually happens; on the last page nothing is played.
     */
    private fun goToNextPage() {
        binding.apply {
            if (viewPager.currentItem < screens.size - 1) {
                AnimUtils.playButtonSound()
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
        }
    }

    /**
     * On the first page the request is ignored without sound.
     */
    private fun goToPreviousPage() {
        binding.apply {
            if (viewPager.currentItem > 0) {
                AnimUtils.playButtonSound()
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)
            }
        }
    }

    // Last selected page, used to tell the scroll direction
    class IntRef(var value: Int)

    /**
     * Builds each page fresh from the current screens array. The retry view re-runs
     * loadScreenMedia for that page's screen.
     */
    inner class ScreenPagerAdapter() : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemBinding = WalkthroughItemBinding.inflate(
                LayoutInflater.from(container.context), container, false
            )
            val screen = screens[position]
            loadScreenMedia(itemBinding, screen)
            itemBinding.imageErrorState.homeErrorTryAgainView.setOnClickListener {
                AnimUtils.playButtonSound()
                loadScreenMedia(itemBinding, screen)
            }
            container.addView(itemBinding.root)
            // The root view is the page key, which is why isViewFromObject compares by identity.
            return itemBinding.root
        }

        override fun getCount(): Int {
            return screens.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation.
         */
        override fun saveState(): Parcelable? {
            return null
        }
    }

    /**
     * An empty field disables the apply button, shows it again and hides the status. Typing only
     * enables the button, so a button hidden by a result comes back only after the field is
     * cleared.
     */
    class ReferralCodeWatcher(private val binding: ReferralLayoutBinding) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (s?.isNotEmpty() == true)
                binding.btnApply.isEnabled = true
            else {
                binding.btnApply.isEnabled = false
                binding.btnApply.visibility = View.VISIBLE
                binding.tvReferralStatus.visibility = View.GONE
            }
        }
    }

    /**
     * Installs the adapter and keeps every page alive by setting the offscreen limit to the page
     * count. The returned binding and the walkthrough data feed the page listener.
     */
    fun setupViewPager(data: Walkthrough): ActivityWalkthroughBinding {
        val w = binding.apply {
            viewPager.adapter = ScreenPagerAdapter()
            screens.apply {
                if (isNotEmpty()) {
                    viewPager.offscreenPageLimit = screens.size
                }
            }
        }
        // The shared holder starts at 0, matching the pager's first page.
        val lastPosition = IntRef(0)
        binding.viewPager.addOnPageChangeListener(
            PageChangeListener(
                w,
                this,
                data,
                lastPosition
            )
        )
        return w
    }

    class PageChangeListener(
        private val binding: ActivityWalkthroughBinding,
        private val walkthrough: ActivityWalkthrough,
        private val data: Walkthrough,
        private val lastPosition: IntRef
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * Hides Prev on page 0 and labels Next with the finish text on the last page. Direction is
         * judged against the previous page: 1 to 2 gives "right", 1 to 0 gives "left", and an
         * equal index also gives "left".
         */
        override fun onPageSelected(position: Int) {
            binding.btnPrev.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            val lastScreen = position == walkthrough.screens.size - 1
            val btnTxt = if (lastScreen)
                AppUtils.ifNullOrEmpty(data.finishBtnText, walkthrough.getString(R.string.play_now_small))
            else
                AppUtils.ifNullOrEmpty(data.nextBtnText, walkthrough.getString(R.string.next))
            binding.btnNext.text = btnTxt
            val transition = if(lastPosition.value < position){"right"} else {"left"}
            lastPosition.value = position
            val returnMap2: MutableMap<String?, Any?> = mutableMapOf(
                "uid" to UserPreferences.getUserId(),
                "date" to Date(TimeUtils.getCurrentTime()),
                "packageName" to "in.ludo.supremegold",
                "screenName" to "game_rules",
                "t" to transition
            )
            if(walkthrough.gameName.isNotEmpty()){
                returnMap2.putAll(mapOf("gameName" to walkthrough.gameName))
            }
            val eventManager1 = EventTracker.getInstance().getEventManager(walkthrough)
            eventManager1?.pushEvent("EVENT_RULES_SCROLL", returnMap2)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Pushes the app-onboarding screen-view event. Any failure while building or sending it is
     * logged and swallowed.
     */
    private fun trackScreenView() {
        try {
            val returnMap1: MutableMap<String?, Any?> = HashMap()
            returnMap1["uid"] = UserPreferences.getUserId()
            returnMap1["date"] = Date(TimeUtils.getCurrentTime())
            returnMap1["packageName"] = "in.ludo.supremegold"
            val eventManager =
                EventTracker.getInstance().getEventManager(this)
            eventManager.pushEvent("EVENT_SCREEN_VIEW_APP_ONBOARDING", returnMap1)
        } catch (e: Exception) {
            CrashReporter.logException(e)
        }
    }

    /**
     * Shows the spinner and hides the error view, then loads the screen's URL as a static image or
     * a GIF. Any other type value loads nothing and changes no views.
     */
    fun loadScreenMedia(
        binding: WalkthroughItemBinding, item: WalkthroughScreen
    ) {
        when (item.type) {
            "image" -> {
                binding.apply {
                    progressBar.visibility = View.VISIBLE
                    imageErrorState.root.visibility = View.GONE
                    val r: RequestBuilder<Drawable> = Glide.with(binding.ivGifImage)
                        .load(item.url)
                    r.listener(
                        ImageLoadCallback(
                            binding
                        )
                    )
                    r.into(ivGifImage)
                }
            }
            "gif" -> {
                binding.apply {
                    progressBar.visibility = View.VISIBLE
                    imageErrorState.root.visibility = View.GONE
                    val r: RequestBuilder<GifDrawable> = Glide.with(binding.ivGifImage).asGif()
                    r.load(item.url)
                    r.listener(
                        GifLoadCallback(
                            binding
                        )
                    )
                    r.into(ivGifImage)
                }
            }
        }
    }

    /**
     * Hides the spinner when the GIF finishes. On failure it shows the error view with its retry
     * button, and on success it hides both. Returning false leaves Glide's normal target handling
     * in place.
     */
    class GifLoadCallback(
        private val binding: WalkthroughItemBinding
    ) : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            binding.apply {
                progressBar.visibility = View.GONE
                imageErrorState.root.visibility = View.VISIBLE
                imageErrorState.homeErrorTryAgainView.visibility = View.VISIBLE
            }
            return false
        }

        override fun onResourceReady(
            resource: GifDrawable?,
            model: Any?,
            target: Target<GifDrawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            binding.apply {
                progressBar.visibility = View.GONE
                imageErrorState.root.visibility = View.GONE
                imageErrorState.homeErrorTryAgainView.visibility = View.GONE
            }
            return false
        }
    }

    /**
     * Same view handling as GifLoadCallback, for static images. Returning false lets Glide set the
     * result or the error on the target as usual.
     */
    class ImageLoadCallback(
        private val binding: WalkthroughItemBinding
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            binding.apply {
                progressBar.visibility = View.GONE
                imageErrorState.root.visibility = View.VISIBLE
                imageErrorState.homeErrorTryAgainView.visibility = View.VISIBLE
            }
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            binding.apply {
                progressBar.visibility = View.GONE
                imageErrorState.root.visibility = View.GONE
                imageErrorState.homeErrorTryAgainView.visibility = View.GONE
            }
            return false
        }
    }
}
