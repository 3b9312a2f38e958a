/*
 * Tests the tournament lobby reached from the home's Ludo widget. The tests cover listing and fee
 * filters, free and paid registration, the address prompt for a restricted state, rejoining a
 * tournament that started after a process restart, and the reminder alarm of a multi-table
 * registration. openLobby starts the fixture twice and runs an optional hook while home is on top,
 * so that tournaments added to the server appear in the first listing. It returns the lobby once
 * displayItems is filled. tapRow scrolls the recycler to the named row before tapping, and shows
 * searches the showing dialog if there is one, otherwise the top screen.
 */
package `in`.cyritro.core

import android.app.AlarmManager
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bros.block.GameFixture
import com.bros.block.Host
import `in`.cyritro.core.utils.ZupeeApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.MttTournament
import unnamed.Tournament
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class LobbyTest {
    private val game = GameFixture()
    /**
     * Read once when the test class is built, so any later change to game.host would not be seen
     * here.
     */
    private val host = game.host

    @After
    fun stop() = game.stop()

    private fun dialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    /**
     * While a dialog is showing, only the dialog's text is searched, not the screen behind it.
     */
    private fun shows(text: String) = (dialog()?.let { Host.text(it) } ?: Host.text(host.top!!)).contains(text)

    /** A returning guest's home, then its Ludo widget: the lobby, once it lists. */
    private fun openLobby(before: () -> Unit = {}): ActivityTournamentLobby {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        // The hook runs before the lobby loads, so anything it adds on the server is already in
        // the lobby's first listing.
        before()
        // the Ludo widget (the live-games row also shows "Ludo", and logs a guest out)
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Ludo", it) } == true })
        assertTrue(host.runUntil { (host.top as? ActivityTournamentLobby)?.displayItems?.isNotEmpty() == true })
        return host.top as ActivityTournamentLobby
    }

    /** Scrolls the lobby's list to the tournament of that name and taps it. */
    private fun tapRow(lobby: ActivityTournamentLobby, name: String): Boolean {
        // Matches both single-table and multi-table entries by name, and gives -1 when no entry
        // matches.
        val i = lobby.displayItems.indexOfFirst { (it as? Tournament)?.name == name || (it as? MttTournament)?.name == name }
        lobby.tournamentRecycler.scrollToPosition(i)
        host.run(200)
        // i >= 0 is checked before tapping, so a missing row returns false.
        return i >= 0 && host.tap(name)
    }

    private fun fees(lobby: ActivityTournamentLobby) =
        lobby.displayItems.map { (it as? Tournament)?.entryFee ?: (it as MttTournament).entryFee }

    @Test
    fun listsTheGamesTournamentsAndFiltersNarrowThem() {
        val lobby = openLobby()
        assertTrue(lobby.displayItems.any { it is MttTournament } && lobby.displayItems.any { it is unnamed.CgTournament })
        assertTrue(lobby.displayItems.any { (it as? Tournament)?.tournamentType == "CLASSIC" } && shows("championship"))
        // The unfiltered list mixes free and paid entries, so each filter below has something to
        // remove.
        assertTrue(fees(lobby).contains(0) && fees(lobby).any { it > 0 })

        assertTrue(host.tap("Free"))
        // Tapping the Free chip leaves only entries with a zero fee.
        assertTrue(host.runUntil { fees(lobby).isNotEmpty() && fees(lobby).all { it == 0 } })
        assertTrue(host.click("filter_icon"))
        // The filter dialog shows Free as checked. Unchecking Free and checking Paid flips the
        // list to paid entries only.
        assertTrue(host.runUntil { shows("[x] Free") } && host.tap("Free") && host.tap("Paid") && host.tap("Apply"))
        assertTrue(host.runUntil { fees(lobby).isNotEmpty() && fees(lobby).all { it > 0 } })
        // The dot marks that a filter is active.
        assertEquals(View.VISIBLE, lobby.selectedDot.visibility)
    }

    @Test
    fun registersForAFreeTournamentAndOpensItsCountdownAtTheStart() {
        var ltid = 0L
        // The tournament starts 25 seconds out, so its countdown follows registration within the
        // test's waits.
        val lobby = openLobby { ltid = game.server.addTournament("LUDO", "Quick free classic", 0, 4, System.currentTimeMillis() + 25_000) }
        assertTrue(tapRow(lobby, "Quick free classic"))
        assertTrue(host.runUntil { shows("Registered") && shows("1 registered") })

        // the countdown may pass on to the table before a slow run sees it on top
        val countdown = { host.launched.lastOrNull { it is ActivityCountdownAndLobby } }
        // A second wait gives a slow run extra time. host.launched keeps screens even after they
        // have left the top.
        assertTrue(host.runUntil { countdown() != null } || host.runUntil { countdown() != null })
        // The countdown receives the same ltid that the server returned for the added tournament.
        assertEquals(ltid, countdown()!!.intent.getLongExtra("ltid", 0))
    }

    @Test
    fun aRegisteredTournamentThatStartedWhileTheAppWasClosedIsJoinedFromTheList() {
        var ltid = 0L
        var start = 0L
        val lobby = openLobby {
            start = System.currentTimeMillis() + 25_000
            ltid = game.server.addTournament("LUDO", "Quick free classic", 0, 4, start)
        }
        assertTrue(tapRow(lobby, "Quick free classic"))
        assertTrue(host.runUntil { shows("Registered") })
        // newProcess followed by the sleep keeps the app gone until two seconds after the start
        // time.
        game.newProcess()
        Thread.sleep(start + 2_000 - System.currentTimeMillis())
        // opened again after the start, the lobby moves into the table kept for the user
        val seen = host.launched.size
        game.start()
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Ludo", it) } == true })
        assertTrue(host.runUntil {
            // The rejoin must carry both the tournament's ltid and the getTournamentDetails flag.
            host.launched.drop(seen).any { it is ActivityCountdownAndLobby && it.intent.getLongExtra("ltid", 0) == ltid && it.intent.getBooleanExtra("getTournamentDetails", false) }
        })
    }

    @Test
    fun aPaidEntryNeedsTheBalance() {
        // The tournament starts ten minutes out, far beyond the length of the test.
        val lobby = openLobby { game.server.addTournament("LUDO", "Paid classic", 10, 4, System.currentTimeMillis() + 600_000) }
        assertTrue(tapRow(lobby, "Paid classic"))
        // no money and no deposit through the payment gate: the referral prompt
        assertTrue(host.runUntil { shows("Not enough balance") })
        assertTrue(host.top is ActivityTournamentLobby)
        host.click("back")

        // Sets a first balance of 25; after the ₹10 entry, the header shows 15.
        game.server.setBalances(UserSession2.getUid(), 25.0, 0.0, 0.0)
        assertTrue(tapRow(lobby, "Paid classic"))
        assertTrue(host.runUntil { shows("Join now at ₹10") } && host.tap("Confirm"))
        assertTrue(host.runUntil { shows("Registered") && shows("1 registered") })
        // the user's new details reach the header; its settings icon opens the settings
        assertTrue(host.runUntil { lobby.userNameText?.text.toString() == "Guest 1" && lobby.walletBalanceView.text.toString().contains("15") })
        assertTrue(host.click("btn_setting") && host.runUntil { host.top is Activity_Dashboard_Setting })
    }

    @Test
    fun aPaidEntryFromARestrictedStateAsksForTheAddress() {
        val lobby = openLobby { game.server.addTournament("LUDO", "Paid classic", 10, 4, System.currentTimeMillis() + 600_000) }
        // Only the user's state changes here; the balance stays at zero.
        game.server.setUserState(UserSession2.getUid(), "Assam")
        assertTrue(tapRow(lobby, "Paid classic"))
        assertTrue(host.runUntil { shows("Your address") })
        // Finds the State field by its hint among the dialog's views; the field is prefilled with
        // the state set on the server.
        val state = host.views(dialog()!!).filterIsInstance<EditText>().first { it.hint == "State" }
        assertEquals("Assam", state.text.toString())
        state.setText("Karnataka")
        assertTrue(host.tap("OK"))
        // SET_USER_ADDRESS reached the server: the entry is now only short of money
        assertTrue(host.runUntil { !shows("Your address") } && tapRow(lobby, "Paid classic"))
        assertTrue(host.runUntil { shows("Not enough balance") })
    }

    @Test
    fun aMultiTableRegistrationSetsItsReminder() {
        val lobby = openLobby()
        // Picks a free multi-table tournament from the default list; first fails if there is none.
        val mtt = lobby.displayItems.first { it is MttTournament && it.entryFee == 0 } as MttTournament
        assertTrue(tapRow(lobby, mtt.name))
        assertTrue(host.runUntil { host.tap("Join now at ₹0") })
        assertTrue(host.runUntil { shows("REGISTERED") })

        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        // The reminder is scheduled after registration completes, so it is polled.
        assertTrue(host.runUntil { alarms.scheduledAlarms.isNotEmpty() })
        val alarm = alarms.scheduledAlarms.single()
        // The alarm is set to fire exactly at the tournament's start time.
        assertEquals(mtt.tournamentStartTime, alarm.triggerAtTime)
        val notes = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // Firing the alarm's PendingIntent while the app is in the foreground posts no
        // notification.
        alarm.operation!!.send()
        host.run(200)
        assertTrue(notes.allNotifications.isEmpty()) // the app shows: no notification
        ZupeeApplication.inBackground = true // the user has left the app
        alarm.operation!!.send()
        host.run(200)
        // "android.title" is the key that Notification.EXTRA_TITLE names.
        assertEquals("Your tournament is starting", notes.allNotifications.single().extras.getString("android.title"))
        // its tap carries the MTT's id
        assertEquals(mtt.mttid.toString(), shadowOf(notes.allNotifications.single().contentIntent).savedIntent.getStringExtra("ltid"))
    }
}
