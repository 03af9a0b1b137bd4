/*
 * Checks that a normal activity start lands on the village landscape with one running walker, and
 * that destroying the activity disposes the scene.
 */
package app

import android.os.Looper
import app.landscape.hill.VillageLandscape2
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRunsTheVillage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Half a second of looper time lets the startup tasks finish and post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val village = controller.get().landscapeView.landscape as VillageLandscape2
        assertTrue(ShadowLog.getLogsForTag("app").any { it.msg == "landscape started: village" })
        // single() also asserts that the scene holds exactly one script.
        val walker = village.scene.scripts.single()
        assertTrue(walker.actor.isVisible() && !walker.isFinished)
        controller.pause().stop().destroy()
        assertTrue(village.scene.isDisposed)
    }
}
