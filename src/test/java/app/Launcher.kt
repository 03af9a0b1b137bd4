/*
 * Drives the app headless. After setup it advances Robolectric's paused main looper in 16 ms
 * steps, so posted work runs as it would on a device, then tears the activity down.
 */
package app

import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start command's host: Robolectric stands in for the device. Builds MainActivity, runs
 * -Dframes.seconds of 16 ms frames and prints the app's log. Not a test (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        // The default "5" gives 5 * 1000 / 16 = 312 frames after integer division.
        val frames = System.getProperty("frames.seconds", "5").toLong() * 1000 / 16
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        for (i in 0 until frames) {
            // Lets background work post its results before the frame.
            Thread.sleep(1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        // Walks the activity through pause, stop and destroy so that shutdown code runs too.
        controller.pause().stop().destroy()
    }
}
