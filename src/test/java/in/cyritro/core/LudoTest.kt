package `in`.cyritro.core

import android.graphics.drawable.AnimationDrawable
import android.media.ToneGenerator
import android.view.View
import com.bros.block.GameFixture
import com.bros.block.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToneGenerator
import unnamed.PlayerSeat
import unnamed.Tournament

@RunWith(RobolectricTestRunner::class)
class LudoTest {
    private val game = GameFixture()
    private val host = game.host

    @After
    fun stop() = game.stop()

    /** A returning guest's Ludo lobby (a free classic of [seats] that starts in seconds added to it); taps the row named. */
    private fun fromLobby(row: String, seats: Int = 2) {
        ShadowLog.stream = System.out
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        game.server.addTournament("LUDO", "Quick free classic", 0, seats, System.currentTimeMillis() + 12_000)
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Ludo", it) } == true })
        assertTrue(host.runUntil { (host.top as? ActivityTournamentLobby)?.displayItems?.isNotEmpty() == true })
        val lobby = host.top as ActivityTournamentLobby
        lobby.tournamentRecycler.scrollToPosition(lobby.displayItems.indexOfFirst { (it as? Tournament)?.name == row })
        host.run(200)
        assertTrue(host.tap(row))
    }

    /** Registers for the free classic and waits for its table: the playing screen. */
    private fun joinTable(seats: Int = 2): PlayingScreen {
        fromLobby("Quick free classic", seats)
        assertTrue(host.runUntil { host.top is ActivityCountdownAndLobby })
        assertTrue(host.runUntil { host.top is PlayingScreen })
        return host.top as PlayingScreen
    }

    private fun tokens(screen: PlayingScreen) = listOf(screen.firstTokenButton, screen.leaveButton, screen.doneButton, screen.actionButton)

    /** On the user's turn: rolls, then moves the first token the roll lets move; true when one moved. */
    private fun playTurn(screen: PlayingScreen): Boolean {
        if (!host.runUntil { screen.diceHeld[screen.seat0Index] || screen.isFinishing }) return false
        if (screen.isFinishing) return false
        // a tap that lands rolls the user's own die
        if (screen.bottomLeftDice.performClick()) assertTrue(screen.bottomLeftDice.background is AnimationDrawable)
        host.run(1500)
        val token = tokens(screen).firstOrNull { it.hasOnClickListeners() } ?: return false
        val before = screen.team300Players.map { it.currentPosition }
        token.performClick()
        return host.runUntil { screen.team300Players.map { it.currentPosition } != before }
    }

    @Test
    fun joinsAFreeClassicPlaysARollAndAMoveAndACaptureSendsTheTokenBack() {
        game.server.seedGames(184) // the same dice each run: a 6 in turn 7, the stand-in lands on that token after turn 11
        val screen = joinTable()
        // both seats and the user's four tokens in the base
        assertTrue(host.runUntil { Host.text(screen).contains("Guest 1") && Host.text(screen).contains("Player 101") })
        assertTrue(tokens(screen).all { it.visibility == View.VISIBLE })
        // a token leaves the base on a 6 only: turns until one does
        var moved = false
        for (turn in 1..25) if (!moved) moved = playTurn(screen)
        assertTrue(moved)
        val first = screen.team300Players[0]
        assertTrue(first.currentPosition > 0)
        // the stand-in's token lands on it: back to 0, drawn in its base, and the user's turns go on
        var taken = false
        for (turn in 1..6) if (!taken) {
            assertTrue(host.runUntil { screen.diceHeld[screen.seat0Index] })
            taken = first.currentPosition == 0
            if (!taken) playTurn(screen)
        }
        assertTrue(taken)
        assertEquals(screen.firstTokenX.toFloat() to screen.firstTokenY.toFloat(), screen.firstTokenButton.x to screen.firstTokenButton.y)
    }

    @Test
    fun atAFourSeatTableEachOpponentsTokensWalkItsOwnTrack() {
        game.server.seedGames(184)
        val screen = joinTable(4)
        val out = { seats: Array<PlayerSeat?> -> seats.withIndex().filter { (it.value?.currentPosition ?: 0) > 0 } }
        for (turn in 1..30) if (out(screen.team200Players).isEmpty() || out(screen.team400Players).isEmpty()) playTurn(screen)
        // the right-hand seat (tokens 5 to 8) on its track, the top-left one (13 to 16) on its own
        for ((seats, track, firstToken) in listOf(Triple(screen.team200Players, screen.bottomRightSeats, 5), Triple(screen.team400Players, screen.bluePlayers, 13))) {
            assertTrue(out(seats).isNotEmpty())
            for ((i, seat) in out(seats)) assertTrue(track[seat!!.currentPosition].players.contains(firstToken + i))
        }
    }

    @Test
    fun leavingTheTableAsksFirstAndReturnsToTheLobby() {
        val screen = joinTable()
        // the table shown and its exit enabled (it is not while the round starts)
        assertTrue(host.runUntil { Host.text(screen).contains("Player 101") && screen.rollButton.isEnabled })
        host.click("back")
        assertTrue(host.runUntil { host.tap("Leave") })
        assertTrue(host.runUntil { host.top is ActivityTournamentLobby })
    }

    @Test
    fun aGameOverShowsTheRanksOnTheWinnerScreenAndPlayAgainOpensTheLobby() {
        game.server.setLudoSeconds(45)
        game.server.seedGames(184) // the same dice each run: Player 101 wins
        val screen = joinTable()
        while (!screen.isFinishing && host.top === screen) playTurn(screen)
        assertTrue(host.runUntil { host.top is Activity_Winner })
        val text = Host.text(host.top!!)
        assertTrue(Regex("1st\\s+Player 101[\\s\\S]*2nd\\s+Guest 1").containsMatchIn(text))
        // the loser hears no win jingle
        assertTrue(ShadowToneGenerator.getPlayedTones().none { it.type() == ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL })
        assertTrue(host.tap("Play again"))
        assertTrue(host.runUntil { host.top is ActivityTournamentLobby })
    }

    @Test
    fun leavingCgMatchmakingEndsItBeforeAMatch() {
        fromLobby("Free quick match")
        assertTrue(host.runUntil { host.top is ActivityCountdownAndLobby })
        // back while matching asks first; the exit reaches the server before its match (4 s)
        assertTrue(host.click("back") && host.runUntil { host.tap("Yes") })
        assertTrue(host.runUntil { host.top !is ActivityCountdownAndLobby })
        host.run(6000)
        assertTrue(host.launched.none { it is PlayingScreen })
    }
}
