/*
 * Shows a two-tab referral screen. On creation it logs a screen-view analytics event with the user
 * id, the current time and the caller's "initiated_from" extra. It then binds a
 * ReferralPagerAdapter to the view pager and lets TabLayoutMediator label each tab from titles.
 * titles must be set before the mediator attaches, because configureTab reads it by position.
 * Server messages reach handleMessage after the base class declines them: code 70 shows the
 * reply's "message" text and 71 refreshes the user details.
 */
package `in`.cyritro.core

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import com.bros.block.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import `in`.cyritro.core.utils.ZupeeApplication
import java.util.Date
import org.json.JSONObject
import unnamed.ActivityReferralBinding
import unnamed.AnalyticsManager
import unnamed.ReferralPagerAdapter
import unnamed.SoundPlayer
import com.google.android.material.tabs.TabLayoutMediator
import unnamed.TimeUtils
import unnamed.UserSession2

class ActivityReferral : BaseActivityKotlin<ActivityReferralBinding>() {
    override fun inflateBinding(inflater: LayoutInflater): ActivityReferralBinding {
        return ActivityReferralBinding.inflate(inflater)
    }

    lateinit var titles: Array<String>
    lateinit var adapter: ReferralPagerAdapter
    /**
     * Created in onCreate and used in onPause, so the lateinit is always set before it is read.
     */
    lateinit var myInterAd: MyInterAd

    override val bottomNavigationView: BottomNavigationView
        get() = binding.bottomNav.bottomNavigationView

    lateinit var app: ZupeeApplication


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myInterAd = MyInterAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")

        app = application as ZupeeApplication

        // A missing "initiated_from" extra is sent as an empty string, so the event always carries
        // all four keys.
        val events = mapOf(
            "uid" to UserSession2.getUserId(),
            "date" to Date(TimeUtils.currentTimeMillis()),
            "packageName" to "in.ludo.supremegold",
            "initiated_from" to (intent.getStringExtra("initiated_from") ?: "")
        )

        AnalyticsManager.getInstance().getTracker(this)
            .pushEvent(
                "EVENT_SCREEN_VIEW_REFER_AND_EARN",
                events
            )


        binding.backButton.setOnClickListener { v -> onBackClick(v) }
        // This order sets the tab order: position 0 is refer-and-earn and 1 is my referrals, and
        // both the adapter and configureTab index into this array.
        titles = arrayOf(getString(R.string.refer_earn), getString(R.string.my_referrals))
        adapter = ReferralPagerAdapter(this, titles)

        val viewPager = binding.viewPager
        viewPager.adapter = adapter
        TabLayoutMediator(binding.tabLayout, viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()
    }

    override fun onPause() {
        super.onPause()
        // An interstitial is requested every time the screen pauses, including when it is leaving.
        myInterAd.showInterstitialAd()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.setText(titles.get(position))
    }

    private fun onBackClick(view: View) {
        SoundPlayer.playClickSound()
        navigateBack()
    }

    override fun handleMessage(msg: Message): Boolean {
        if (super.handleMessage(msg)) {
            return true
        }
        when (msg.what) {
            70 -> {
                // A null obj becomes "{}", and optString then gives an empty message because the
                // key is missing.
                val data = msg.obj?.toString() ?: "{}"
                val jsonObject = JSONObject(data)
                val message = jsonObject.optString("message")
                showMessage(message)
            }

            71 -> refreshUserDetails()
        }
        return false
    }


}
