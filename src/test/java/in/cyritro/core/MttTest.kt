/*
 * Drives one multi-table tournament through a full first round and into the second, on an app run
 * by Robolectric. The test seeds every game roll with 6 and gives each ludo game 20 seconds on
 * game.server. It starts the app twice to get from the name step to home, adds a free tournament
 * starting 15 seconds out, and joins it from the lobby. playTurn then plays the user's turns until
 * the table screen finishes. After that the winner screen must show its countdown and hand over to
 * a new PlayingScreen, joined as a tournament table.
 */
package `in`.cyritro.core

import com.bros.block.GameFixture
import com.bros.block.Host
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.MttTournament

@RunWith(RobolectricTestRunner::class)
class MttTest {
    private val game = GameFixture()
    private val host = game.host

    @After
    fun stop() = game.stop()

    /** On the user's turn: rolls, then moves the first token the roll lets move. */
    private fun playTurn(screen: PlayingScreen) {
        // Waits for the user's dice (seat0Index) or for the screen to finish; a failed wait or a
        // finishing screen ends the turn without a click.
        if (!host.runUntil { screen.diceHeld[screen.seat0Index] || screen.isFinishing } || screen.isFinishing) return
        screen.bottomLeftDice.performClick()
        host.run(1500)
        // Only the first of these four buttons that has a click listener is clicked, so one action
        // is taken per roll.
        listOf(screen.firstTokenButton, screen.leaveButton, screen.doneButton, screen.actionButton)
            .firstOrNull { it.hasOnClickListeners() }?.performClick()
        host.run(500)
    }

    @Test
    fun aRoundWonCountsDownToTheNextRoundAndRejoinsItsTable() {
        ShadowLog.stream = System.out
        game.server.seedGames(6)
        game.server.setLudoSeconds(20)
        game.start()
        // The first start stops at the name and language step; the second start, below, reaches
        // home.
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        game.server.addMtt("LUDO", "Quick championship", 0, System.currentTimeMillis() + 15_000)
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Ludo", it) } == true })
        assertTrue(host.runUntil { (host.top as? ActivityTournamentLobby)?.displayItems?.isNotEmpty() == true })
        val lobby = host.top as ActivityTournamentLobby
        // Scrolls so the tournament's row is laid out before it is tapped by its name.
        lobby.tournamentRecycler.scrollToPosition(lobby.displayItems.indexOfFirst { (it as? MttTournament)?.name == "Quick championship" })
        host.run(200)
        assertTrue(host.tap("Quick championship"))
        assertTrue(host.runUntil { host.tap("Join now at ₹0") })

        assertTrue(host.runUntil { host.top is PlayingScreen })
        val round1 = host.top as PlayingScreen
        // Identity check: the loop stops once any other screen is on top.
        while (!round1.isFinishing && host.top === round1) playTurn(round1)
        assertTrue(host.runUntil { host.top is RoundWinnerActivity })
        val text = Host.text(host.top!!)
        assertTrue(text.contains("You are through to round 2") && text.contains("Round 2 starts in"))
        // the countdown runs (20 s); at its end the progress poll finds round 2 joinable: its table
        host.run(10_000)
        // Ten seconds in, the 20-second countdown still keeps the winner screen on top.
        assertTrue(host.top is RoundWinnerActivity)
        assertTrue(host.runUntil { host.top is PlayingScreen && host.top !== round1 })
        assertTrue(host.top!!.intent.getStringExtra("en") == "JOIN_MT_TOURNAMENT_TABLE")
        assertTrue(host.runUntil { Host.text(host.top!!).contains("Player") })
    }
}
