package `in`.cyritro.core

import android.view.View
import com.bros.block.GameFixture
import com.bros.block.Host
import com.bros.block.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.Tournament

@RunWith(RobolectricTestRunner::class)
class TurboTest {
    private val game = GameFixture()
    private val host = game.host

    @After
    fun stop() = game.stop()

    /** From the start: home's Turbo widget, the lobby's free quick match, matchmaking, then the board. */
    private fun joinFreeMatch(): PlayingScreenTurbo {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.start()
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Turbo", it) } == true })
        assertTrue(host.runUntil { (host.top as? ActivityTournamentLobby)?.displayItems?.isNotEmpty() == true })
        val lobby = host.top as ActivityTournamentLobby
        lobby.tournamentRecycler.scrollToPosition(lobby.displayItems.indexOfFirst { (it as? Tournament)?.name == "Free quick match" })
        host.run(200)
        assertTrue(host.tap("Free quick match"))
        assertTrue(host.runUntil { host.top is ActivityCountdownTurbo })
        assertTrue(host.runUntil { host.top is PlayingScreenTurbo })
        return host.top as PlayingScreenTurbo
    }

    /** The user's seat has the turn (its die may be rolled). */
    private fun myTurn(screen: PlayingScreenTurbo) = screen.diceSelected[screen.currentTurnIndex]

    @Test
    fun aTurnRollsTheDieAndMovesATokenOutOnASix() {
        game.server.seedGames(6) // the same dice each run: a 6 comes within the user's turns
        val screen = joinFreeMatch()
        // a token leaves its base on a 6 only: the user rolls on each turn until one comes
        do {
            assertTrue(host.runUntil { myTurn(screen) })
            assertTrue(host.click("ivDiceBottomLeft"))
            assertTrue(host.runUntil { !myTurn(screen) || screen.diceValueForSeat(screen.currentTurnIndex) == 6 })
        } while (!myTurn(screen))
        assertTrue(host.click("onePlayer1Button"))
        // the server takes the move: the turn it starts again (a 6 rolls again) scores the token's
        // step out of base (the screen counts each token's cell less one, -1 in base)
        assertTrue(host.runUntil { screen.bottomScoreText.text.toString() == "-3" })
        // a second tap on the same roll (the buttons are armed again): the server takes one move a roll
        host.run(500)
        host.click("onePlayer1Button")
        host.run(2500)
        assertEquals(1, screen.redPieces[0].currentPosition)
    }

    @Test
    fun aTokenLandingOnAnOpponentsSendsItHomeAndTheUsersTokensKeepTheirPlaces() {
        game.server.seedGames(8915) // the same dice each run: the user's token lands on the stand-in's within a minute
        val screen = joinFreeMatch()
        var expected: List<Int>
        var out: List<Int>
        do {
            // the user rolls on each turn and moves its token that is furthest on
            assertTrue(host.runUntil { myTurn(screen) })
            host.click("ivDiceBottomLeft")
            host.run(1000)
            val die = screen.diceValueForSeat(screen.currentTurnIndex)
            val k = (0..3).filter { screen.redPieces[it].canKukriMove(die) }.maxByOrNull { screen.redPieces[it].currentPosition }
            expected = screen.redPieces.mapIndexed { i, t -> if (i != k) t.currentPosition else if (t.currentPosition == 0) 1 else t.currentPosition + die }
            out = (0..3).filter { screen.pieceSetC[it].currentPosition > 0 }
            if (k != null) host.click("onePlayer${k + 1}Button")
            host.run(1100L + 250 * die)
        } while (out.all { screen.pieceSetC[it].currentPosition > 0 })
        // the captured token is back in its base, and the user's stay where the server has them
        assertEquals(expected, screen.redPieces.map { it.currentPosition })
        // its button walked back to its slot
        val captured = listOf(screen.button100A, screen.button100B, screen.button100C, screen.button100D)[out.first { screen.pieceSetC[it].currentPosition == 0 }]
        assertTrue(host.runUntil { Math.round(captured.translationX) == 0 && Math.round(captured.translationY) == 0 })
    }

    @Test
    fun theUserSkipsAMove() {
        val screen = joinFreeMatch()
        assertTrue(host.runUntil { myTurn(screen) })
        assertTrue(host.click("timeBankSkipButton"))
        // the turn passes at once, not after the turn's 15 s and the time bank
        assertTrue(host.runUntil { !myTurn(screen) })
    }

    @Test
    fun theGameEndsOnItsClockAndTheResultRanksThePlayersThenPlayAgainOpensTheLobby() {
        game.server.setTurboSeconds(8)
        joinFreeMatch()
        assertTrue(host.runUntil { host.top is ActivityTurboWinner })
        val ranks = Host.text(host.top!!).lines().map { it.trim() }
        val first = ranks[ranks.indexOf("1st") + 1]
        assertEquals(ranks[ranks.indexOf("2nd") + 1], if (first == "Guest 1") "Player 101" else "Guest 1")
        assertTrue(ranks.contains(if (first == "Guest 1") "You won!" else "You finished 2nd"))
        // two players: no boxes for ranks 3 and 4
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.rank3Layout, R.id.rank4Layout).map { host.top!!.findViewById<View>(it).visibility })

        assertTrue(host.tap("Play again"))
        assertTrue(host.runUntil { host.top is ActivityTournamentLobby || host.top is Dashboard })
    }
}
