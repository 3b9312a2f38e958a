/*
 * Lets a user in onboarding pick a display language and, when the config allows, enter a name,
 * then moves on to the next onboarding step. onCreate reads the "data" intent extra and the
 * application's language-selection config, builds the screen through applyLanguageSelection, and
 * wires listeners that track the selection and log analytics events. Continue passes a JSON
 * payload to AnalyticsLogger.send and shows a loading state. handleMessage then applies the chosen
 * locale, may fetch a fresh onboarding config into the application's dataStore, and finally calls
 * proceedToOnboarding. selectedLanguage, defaultLanguage and showNameField carry state between
 * these steps.
 */
package `in`.cyritro.core

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.bros.block.R
import com.newrelic.agent.android.instrumentation.Instrumented
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.ZupeeApplication
import org.json.JSONObject
import unnamed.AlertDialogBuilder
import unnamed.AnalyticsLogger
import unnamed.AnalyticsManager
import unnamed.ChallengeManager
import unnamed.DeviceUtils
import unnamed.ErrorLogger
import com.google.gson.JsonParser
import unnamed.LanguageSelectionConfig
import unnamed.LanguageUtils
import unnamed.LiveGamesParser
import unnamed.NameAndLanguageBinding
import unnamed.OnboardingFlow
import unnamed.Parameters
import unnamed.SoundPlayer
import unnamed.TimeUtils
import unnamed.ToastUtils
import unnamed.UserSession2
import unnamed.json
import androidx.core.content.ContextCompat
import unnamed.makeDrawable
import java.util.Date
import kotlin.math.roundToInt

@Instrumented
class SelectNameAndLanguageActivity : BaseActivityKotlin<NameAndLanguageBinding>() {
    /**
     * Raw JSON string from the "data" intent extra. It is re-parsed each time "data.un" or
     * "data.ult" is needed, and a null or malformed value only logs an exception and falls back.
     */
    private var dataJson: String? = null
    /**
     * Stays empty until the config gives a non-blank default or a radio button is checked. While
     * it is empty, Continue shows an error and sends nothing. Its value is what
     * completeLanguageSelection stores and forwards.
     */
    private var selectedLanguage: String = ""
    /**
     * Compared with selectedLanguage in the 2769 branch; when they match, no new onboarding config
     * is requested.
     */
    private var defaultLanguage: String = "en"
    /**
     * Decides whether Continue requires a name, whether the name goes into the payload, and
     * whether completeLanguageSelection writes "un".
     */
    private var showNameField = true

    override fun createBinding(inflater: LayoutInflater): NameAndLanguageBinding {
        return NameAndLanguageBinding.inflate(inflater)
    }

    /**
     * Copies each non-null text from the config onto its view and leaves the layout's text where a
     * value is null. It then fills in the name and adds one radio button per supported language.
     * It must run after dataJson is set.
     */
    fun applyLanguageSelection(sk: LanguageSelectionConfig) {
        sk.title?.let { binding.toolbar.title.text = it }
        sk.nameFieldLabel?.let { binding.nameFieldLabel.text = it }
        sk.nameFieldHint?.let { binding.nameInput.hint = it }
        sk.languageTitle?.let { binding.languageTitle.text = it }
        sk.continueBtnText?.let { binding.continueButton.text = it }
        // A blank default leaves selectedLanguage unchanged, which is empty on first entry, so
        // Continue reports an error until the user taps a language.
        if (!sk.defaultLanguage.isNullOrBlank()) {
            selectedLanguage = sk.defaultLanguage
        }
        showNameField = sk.showNameField
        var name: String? = try {
            JsonParser.parseString(dataJson).asJsonObject["data"].asJsonObject["un"].asString
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            null
        }
        // Like "un", a missing "data" or "ult" is logged, and "ult" falls back to "".
        val ult = try {
            JsonParser.parseString(dataJson).asJsonObject["data"].asJsonObject["ult"].asString
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            ""
        }
        // A "phone" signup clears the name, so there is neither a prefill nor a greeting; for
        // example, data {"un":"x","ult":"phone"} leaves the field empty.
        if (ult == "phone") {
            name = ""
        }
        if (!showNameField) {
            binding.nameFieldGroup.visibility = View.GONE
        }

        // With the field shown, the name prefills the input; with it hidden, the name appears
        // instead as a greeting built from hello_name.
        if (!name.isNullOrBlank()) {
            if (showNameField) {
                binding.nameInput.setText(name)
            } else {
                binding.textName.text = getString(R.string.hello_name, name)
                binding.textName.visibility = View.VISIBLE
            }
        }

        val highlight = ContextCompat.getDrawable(
            this, R.drawable.button_highlight
        )

        // Each button drops the radio circle and is tagged with its language code, so the
        // checked-change listener and findViewWithTag can map it back. Only "hi" and "en" get a
        // background and are added to the group; a button for any other code is created but never
        // attached.
        for (i in 0..sk.languages.size - 1) {
            val lang = sk.languages[i]
            val rb = RadioButton(this)
            rb.tag = lang
            rb.setButtonDrawable(null)
            val bgRes: Int? = when (lang) {
                "hi" -> R.drawable.hindi_button
                "en" -> R.drawable.english_button
                else -> null
            }
            bgRes?.let {
                rb.background = makeDrawable(this, it, highlight)
                val params = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // i is the position in sk.languages, not among added buttons, so the margin rule
                // follows config order; for example, with ["fr","hi","en"] the first visible
                // button, "hi", still gets a separation16 top margin.
                if (i != 0) {
                    val mt = resources.getDimension(R.dimen.separation16).roundToInt()
                    params.setMargins(params.leftMargin, mt, params.rightMargin, params.bottomMargin)
                }
                binding.languageGroup.addView(rb, params)
            }
        }

        // This check runs before onCreate attaches the checked-change listener, so it plays no
        // click and logs no tap event. If no button carries the default tag, Continue keeps its
        // state from the layout.
        val defLang = binding.languageGroup.findViewWithTag<RadioButton>(sk.defaultLanguage)
        defLang?.let {
            binding.continueButton.isClickable = true
            binding.continueButton.alpha = 1f
            it.isChecked = true
        }
    }

    /**
     * Shows the message in the error text view; nothing in this class hides it again.
     */
    fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be read before applyLanguageSelection, which parses it.
        dataJson = getIntent().getStringExtra("data")
        val application: ZupeeApplication = getApplication() as ZupeeApplication
        binding.toolbar.backBtn.visibility = View.GONE
        binding.toolbar.title.setText(R.string.complete_your_profile)
        val dataStore = application.dataStore

        // Without a dataStore or a languageSelection, no language buttons are built, and
        // selectedLanguage and defaultLanguage keep their initial "" and "en".
        dataStore?.languageSelection?.let { sk: LanguageSelectionConfig ->
            applyLanguageSelection(sk)
            // Only a null default becomes "en"; a blank string is stored as it is.
            defaultLanguage = sk.defaultLanguage ?: "en"
        }

        // Logs a name-input event on each finger-down. Returning false lets the text field still
        // handle the touch for focus and cursor.
        binding.nameInput.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val eventParams: MutableMap<String, Any> =
                    LinkedHashMap()
                eventParams["uid"] = UserSession2.getUserId()
                eventParams["packageName"] = "in.ludo.supremegold"
                eventParams["date"] = Date(TimeUtils.currentTime())
                eventParams["screenName"] = "language_selection"
                AnalyticsManager.getInstance().forContext(this)
                    .pushEvent("EVENT_NAME_INPUT", eventParams)
            }
            false
        }

        binding.languageGroup.setOnCheckedChangeListener { group, checkedId ->
            SoundPlayer.playClick()
            val selected = group.findViewById<RadioButton>(checkedId)
            // A tag other than "hi" or "en", or a missing view, leaves selectedLanguage as it was,
            // but Continue is still enabled and the event is logged with that value.
            when (selected?.tag) {
                "hi" -> selectedLanguage = "hi"
                "en" -> selectedLanguage = "en"
            }
            binding.continueButton.isClickable = true
            binding.continueButton.alpha = 1f
            val eventParams: MutableMap<String, Any> =
                LinkedHashMap()
            eventParams["uid"] = UserSession2.getUserId()
            eventParams["packageName"] = "in.ludo.supremegold"
            eventParams["date"] = Date(TimeUtils.currentTime())
            eventParams["screenName"] = "language_selection"
            eventParams["language"] = selectedLanguage
            AnalyticsManager.getInstance()
                .forContext(this)
                .pushEvent("EVENT_LANGUAGE_BUTTON_TAP", eventParams)
        }

        binding.continueButton.setOnClickListener {
            SoundPlayer.playClick()

            // The text is trimmed, so input made only of whitespace counts as empty.
            val name = binding.nameInput.text.toString().trim()

            // The language is checked before the name, so when both are missing only the language
            // error shows.
            if (selectedLanguage.isEmpty()) {
                showError(getString(R.string.please_select_language))
                return@setOnClickListener
            }

            if (showNameField && name.isEmpty()) {
                showError(getString(R.string.please_enter_name_to_proceed))
                return@setOnClickListener
            }

            val jOut: JSONObject

            // The tag depends on the name field: with it shown, name and language go together as
            // RESET_NAME_AND_LANGUAGE; otherwise the language alone goes as
            // CHANGE_LANGUAGE_PREFERENCE. After this, the screen waits for handleMessage.
            if (showNameField) {
                jOut = json {
                    putString("language", selectedLanguage)
                    putString("name", name)
                }
                showLoading(
                    getString(R.string.changing_language)
                )
                AnalyticsLogger.send(jOut, "RESET_NAME_AND_LANGUAGE")
            } else {
                jOut = json {
                    putString("language", selectedLanguage)
                }
                showLoading(getString(R.string.changing_language))
                AnalyticsLogger.send(jOut, "CHANGE_LANGUAGE_PREFERENCE")
            }
        }

        // Parsed again for the screen-view event; a failure is logged and signupMethod is reported
        // as "".
        val ult = try {
            JsonParser.parseString(dataJson).asJsonObject["data"].asJsonObject["ult"].asString
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e)
            ""
        }
        val eventParams = mapOf(
            "uid" to UserSession2.getUserId(),
            "packageName" to "in.ludo.supremegold",
            "date" to Date(TimeUtils.currentTime()),
            "signupMethod" to ult
        )
        AnalyticsManager.getInstance().forContext(this)
            .pushEvent("EVENT_SCREEN_VIEW_LANGUAGE_SELECTION", eventParams)
    }

    // Function to start onboarding with the new onboarding config
    fun proceedToOnboarding() {
        // Post onboarding execution to the UI thread using its handler

        val handler = getUiHandler()
        // If getUiHandler returns null, nothing is posted and the screen stays where it is.
        handler?.post {
            completeLanguageSelection()
        }
    }

    // Function to complete language selection and navigate using DataStore
    private fun completeLanguageSelection() {
        // Mark that language selection is complete
        val updateData = mutableMapOf<String, Any>(
            "languagePreference" to selectedLanguage,
            OnboardingSteps.LANGUAGE_SELECTION.name to true
        )
        if (showNameField) {
            updateData["un"] = binding.nameInput.text.toString().trim()
        }
        // Stores the trimmed field text as "un" when the name field is shown and marks the
        // language step done before navigating.
        UserSession2.updateUserData(updateData)
        // Get application instance and DataStore
        val app = application as ZupeeApplication
        // This is the dataStore as last assigned, which the 1070 branch may have replaced with a
        // freshly fetched config.
        val dataStore = app.dataStore
        // Copy existing extras for the next step
        val bundle = Bundle(intent.extras)
        // The next step receives every original extra plus the chosen language; with no dataStore,
        // nothing navigates.
        bundle.putString("languagePreference", selectedLanguage)

        // Navigate to the next onboarding step
        dataStore?.navigateToStep(
            this,
            dataStore.getNext(OnboardingSteps.LANGUAGE_SELECTION),
            bundle
        )
    }

    override fun handleMessage(message: Message): Boolean {
        // Messages the base class handles stop here. Every other message hides progress first, and
        // the method then returns false.
        if (super.handleMessage(message)) {
            return true
        }
        hideProgress()
        when (message.what) {
            70 -> {
                showLoading(getString(R.string.changing_language))
            }

            1070 -> {
                try {
                    val jsonObject = JSONObject(message.obj.toString())

                    // A reply without a "success" key counts as success. A missing or malformed
                    // "onboardingConfig" throws, which is logged and shown as a generic error
                    // toast.
                    if (jsonObject.optBoolean("success", true)) {
                        val jsonObject = JSONObject(message.obj.toString())
                        val app = application as ZupeeApplication
                        // Replacing the dataStore here lets completeLanguageSelection pick the
                        // next step from the new config.
                        app.dataStore = ChallengeManager.gson.fromJson(
                            jsonObject.getJSONObject("onboardingConfig").toString(),
                            OnboardingFlow::class.java
                        )
                        hideProgress()
                        proceedToOnboarding()
                    } else {
                        hideProgress()
                        Toast.makeText(
                            this, jsonObject.optString(
                                "error",
                                getString(R.string.some_error_occured)
                            ), Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                    Toast.makeText(this, R.string.some_error_occured, Toast.LENGTH_SHORT).show()
                }
            }

            2738, 2763 -> {
                try {
                    val data = JsonParser.parseString(message.obj.toString()).asJsonObject
                    // A missing "success" key throws and is only logged, so the user sees nothing.
                    // A false success with an "error" key opens a dialog; any other failure shows
                    // a generic toast.
                    if (data["success"].asBoolean && data.has("language")) {
                        // The app-wide language is set and the locale refreshed before the event
                        // and toast are built.
                        LanguageUtils.setLanguage(
                            applicationContext, data["language"].asString
                        )
                        DeviceUtils.updateLocale(this)
                        val eventParams =
                            mutableMapOf<String, Any>(
                                "uid" to UserSession2.getUserId(),
                                "packageName" to "in.ludo.supremegold",
                                "date" to Date(TimeUtils.currentTime()),
                                "language" to data["language"].asString
                            )
                        // A returned name both updates the session and is added to the logged
                        // event.
                        if (data.has(Parameters.UpdatedName)) {
                            eventParams[Parameters.UpdatedName] = data[Parameters.UpdatedName].asString
                            UserSession2.setUserName(data[Parameters.UpdatedName].asString)
                        }
                        // Update live games data from API response
                        if (data.has("liveGames")) {
                            ChallengeManager.liveGamesStore.updateLiveGames(
                                LiveGamesParser.transformJsonToLiveGames(
                                    data.getAsJsonArray("liveGames")
                                )
                            )
                        }
                        AnalyticsManager.getInstance().forContext(this)
                            .pushEvent("EVENT_LANGUAGE_SELECTED", eventParams)
                        // Any code other than "en" is labelled in Hindi script.
                        Toast.makeText(
                            this, java.lang.String.format(
                                getString(R.string.language_switched_to),
                                if ((data["language"].asString == "en")) "English" else "हिन्दी"
                            ), Toast.LENGTH_SHORT
                        ).show()
                        // Loading reappears and update(false) runs only when a service holder
                        // exists; otherwise the screen stays with progress hidden.
                        getServiceHolder()?.let {
                            showLoading(getString(R.string.changing_language))
                            it.service?.update(false)
                        }
                    } else if (data.has("error")) {
                        val dialog = AlertDialogBuilder(this, 1)
                        dialog.setDialogTitle(getString(R.string.error))
                        dialog.setDialogMessage(data["error"].asString)
                        dialog.setOkButton(resources.getString(R.string.okay)) {
                            it.dismiss()
                        }
                        dialog.showDialog()
                    } else {
                        ToastUtils.showToast(this, R.string.some_error_occured)
                    }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logException(e)
                }
            }

            2769 -> {
                // For example, a default of "en" with "en" selected goes straight on. Selecting
                // "hi" instead sends GET_ONBOARDING_CONFIG with the intent's isFreeToGold flag,
                // false if it is absent, and the session's onboarding parameter.
                if (selectedLanguage == defaultLanguage) {
                    hideProgress()
                    proceedToOnboarding()
                } else {
                    val jOut = json {
                        putBoolean(
                            Parameters.isFreeToGold, intent.getBooleanExtra(Parameters.isFreeToGold, false)
                        )
                    }
                    jOut.put(Parameters.onboardingParam, UserSession2.getOnboardingParam())
                    AnalyticsLogger.send(jOut, "GET_ONBOARDING_CONFIG")
                }
            }
        }
        // The method returns false even after handling a known code.
        return false
    }
}
