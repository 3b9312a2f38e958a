/*
 * Checks that a new guest's first start shows the name-and-language screen and that a second start
 * reaches the Dashboard.
 */
package `in`.cyritro.core

import com.bros.block.GameFixture
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    private val game = GameFixture()

    @After
    fun stop() = game.stop()

    @Test
    fun newGuestGoesToOnboardingAndComesBackHome() {
        game.start()
        assertTrue(game.host.runUntil { game.host.top is SelectNameAndLanguageActivity })

        game.start()
        assertTrue(game.host.runUntil { game.host.top is Dashboard })
    }
}
