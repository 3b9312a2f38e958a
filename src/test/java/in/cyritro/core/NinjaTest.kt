package `in`.cyritro.core

import android.view.View
import android.widget.TextView
import com.bros.block.GameFixture
import com.bros.block.Host
import com.bros.block.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CgTournament
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class NinjaTest {
    private val game = GameFixture()
    private val host = game.host

    @After
    fun stop() = game.stop()

    private fun ninja() = host.top as? PlayingScreenNinja

    /** Taps the user's pieces; on the user's turn the one the move allows is played. */
    private fun tapPieces() {
        val screen = ninja() ?: return
        for (piece in listOf(screen.bottomPiece1, screen.bottomPiece2, screen.bottomPiece3, screen.bottomPiece4)) {
            if (piece.hasOnClickListeners()) piece.performClick()
        }
    }

    /** Runs until [done], up to [seconds]. */
    private fun runFor(seconds: Int, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) host.run(200)
        return done()
    }

    @Test
    fun aFreeNinjaMatchFromTheLobbyPlaysWithTheTimeBankAndEndsOnItsRanks() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.start()
        game.server.setBalances(UserSession2.getUid(), 25.0, 0.0, 0.0)
        game.server.seedGames(6) // the user's dice hold a 6 (the time bank needs a turn with a move)
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Ninja", it) } == true })
        assertTrue(host.runUntil { (host.top as? ActivityTournamentLobby)?.displayItems?.isNotEmpty() == true })
        val lobby = host.top as ActivityTournamentLobby
        lobby.tournamentRecycler.scrollToPosition(lobby.displayItems.indexOfFirst { (it as? CgTournament)?.entryFee == 0 })
        host.run(300)
        assertTrue(host.tap("Free quick match"))
        assertTrue(host.runUntil { host.top is ActivityCountdownNinja })
        assertTrue(host.runUntil { ninja() != null })
        val screen = ninja()!!

        // the move history: the user's dice, each a die face
        assertTrue(host.runUntil { screen.flowLayout.childCount > 0 })
        val moves = host.views(screen.flowLayout).filterIsInstance<TextView>().map { it.text.toString().toInt() }
        assertTrue(moves.isNotEmpty() && moves.all { it in 1..6 })

        // the turn bars run down with the turn's clock
        assertTrue(host.runUntil { screen.playerProgressBarOne.progress in 1..99 })

        // a turn left unplayed runs into the time bank, which counts down until the move ends it
        val bank = screen.findViewById<View>(R.id.ivBottomLeftUserTimeBankLayout)
        val bankSeconds = screen.findViewById<TextView>(R.id.secondTimerText)
        assertTrue(runFor(120) { bank.visibility == View.VISIBLE })
        assertTrue(host.runUntil { bankSeconds.text.toString().toIntOrNull() in 1..28 })
        tapPieces()
        assertTrue(host.runUntil { bank.visibility != View.VISIBLE })
        // the move (a 6: the first that lets a piece out) took one piece to the start cell
        assertTrue(host.runUntil { screen.redPieces.count { it.currentPosition == 1 } == 1 })

        // the game runs to its end; the result lists the ranks it produced
        assertTrue(runFor(240) { tapPieces(); host.top is ActivityNinjaWinner })
        val lines = Host.text(host.top!!).lines().map { it.trim() }
        val first = lines.indexOf("1st")
        val second = lines.indexOf("2nd")
        assertTrue(first >= 0 && second > first)
        assertTrue(lines[first + 2].toInt() >= lines[second + 2].toInt())
        assertEquals(if (lines[first + 1] == "Guest 1") "You won!" else "You finished 2nd", lines.first { it.isNotEmpty() })

        // the next quick match (a dearer one after a win: the balance covers it) joins by itself
        assertTrue(host.runUntil { host.top is ActivityCountdownNinja })
    }
}
