/*
 * Exercises door taps in the village landscape under Robolectric. A full MainActivity run taps the
 * house's night and day doors through the content view and counts the Door.onTap() log lines. The
 * other tests check weighted random picking and how TouchManager turns down/up pairs on a bare
 * LandscapeView into taps.
 */
package app.village

import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import app.MainActivity
import app.random.RandomUtil
import app.touch.TouchManager
import landscape.LandscapeView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import part.LandscapePart
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.MpPixiRenderer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DoorTest {
    /**
     * Each frame sleeps 5 ms of real time, then advances the main looper by 16 ms.
     */
    private fun frames(n: Int) = repeat(n) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    private fun taps() = ShadowLog.getLogsForTag("app").count { it.msg == "Door.onTap()" }

    @Test
    fun doorFromStart() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        frames(30)
        val content = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Sends a down and then an up at the object's global centre, through normal view dispatch.
        fun tap(o: DisplayObject) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, o.getGlobalX() + o.width / 2, o.getGlobalY() + o.height / 2, 0))
        }
        val c = (a.landscapeView.landscape.children[3] as VillageHouse).getContainer()
        val day = c.getChildByName("door_back_day")
        val night = c.getChildByName("door_back_night")
        // Going to day first guarantees a real change to night whatever the start state, so the
        // visibility switch runs.
        a.landscapeView.context.setNight(false)
        a.landscapeView.context.setNight(true)
        assertTrue(night.isVisible() && !day.isVisible())
        tap(night)
        assertEquals(1, taps())
        a.landscapeView.context.setNight(false)
        assertTrue(day.isVisible() && !night.isVisible())
        var dayUp = false
        // Shows that the up event also reaches the day door's own onMotion, besides the tap.
        day.onMotion.add { if (it.type == "up") dayUp = true }
        tap(day)
        assertEquals(2, taps())
        assertTrue(dayUp)
        frames(2)
        val shown = (c.getChildByName("tv_screen") as DisplayObjectContainer).getChildren().filter { it.isVisible() }
        // After two frames the TV shows at most one channel, drawn from a fixed set of names.
        assertTrue(shown.size <= 1 && shown.all { it.name in listOf("news", "movie", "football", "noise", "pause") })
    }

    @Test
    fun weightedPick() {
        val n = IntArray(3)
        repeat(20000) { n[RandomUtil.pickWeightedIndex(floatArrayOf(0.6f, 0f, 0.4f))]++ }
        assertEquals(0, n[1])
        // Weight 0 is never picked. Index 0 should get about 12000 of the 20000 picks, and
        // anything from 11600 to 12400 passes.
        assertEquals(0.6, n[0] / 20000.0, 0.02)
    }

    @Test
    fun touchRouting() {
        val view = LandscapeView(MpPixiRenderer(RuntimeEnvironment.getApplication()), LandscapePart("l"))
        view.start()
        val door = DisplayObject().apply { width = 10f; height = 10f; setInteractive(true) }
        view.root.addChild(door)
        var count = 0
        val tm = TouchManager()
        val l = object : TouchManager.Listener() {
            override fun onTap(e: InteractionEvent) {
                count++
            }
        }
        tm.add(door, l)
        fun send(action: Int, x: Float) = view.handleMotionEvent(MotionEvent.obtain(0, 0, action, x, 5f, 0))
        send(MotionEvent.ACTION_DOWN, 5f)
        // Clearing and re-adding the listener between down and up still yields one tap on the up.
        tm.clear()
        tm.add(door, l)
        send(MotionEvent.ACTION_UP, 5f)
        assertEquals(1, count)
        send(MotionEvent.ACTION_DOWN, 5f)
        // A down inside with an up outside, or the reverse, gives no tap: both must hit the 10 by
        // 10 door.
        send(MotionEvent.ACTION_UP, 50f)
        send(MotionEvent.ACTION_DOWN, 50f)
        send(MotionEvent.ACTION_UP, 5f)
        // A hidden door takes no taps.
        door.setVisible(false)
        send(MotionEvent.ACTION_DOWN, 5f)
        send(MotionEvent.ACTION_UP, 5f)
        assertEquals(1, count)
    }
}
