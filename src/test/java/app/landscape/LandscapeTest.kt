/*
 * Checks the part tree the village builds at startup, and how its house reacts to culture, season,
 * night and door changes and to disposal.
 */
package app.landscape

import android.os.Looper
import app.MainActivity
import app.house.HousePart
import app.landscape.hill.VillageLandscape2
import app.landscape.part.DecorPart
import app.village.DoorController
import app.village.VillageHouse
import landscape.LandscapeView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import part.LandscapePart
import rs.lib.mp.pixi.MpPixiRenderer
import sprite.SpritePart
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LandscapeTest {
    /**
     * Renders a part as its name, then the room names in brackets for a HousePart, then its
     * children in parentheses. For example, a house with rooms w1 and w2 and no children gives
     * "house1[w1,w2]".
     */
    private fun tree(p: LandscapePart): String = p.name +
        ((p as? HousePart)?.getRooms()?.list?.joinToString(",", "[", "]") { it.name } ?: "") +
        (if (p.children.isEmpty()) "" else p.children.joinToString(" ", "(", ")") { tree(it) })

    /**
     * Lists a part and all its descendants in preorder.
     */
    private fun all(p: LandscapePart): List<LandscapePart> = listOf(p) + p.children.flatMap { all(it) }

    @Test
    fun villageFromStart() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sleeping lets background loading post its results before each 16 ms idle.
        repeat(30) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        val v = a.landscapeView.landscape as VillageLandscape2
        assertEquals(
            "village(hill1(house1[w1,w2] house2[w1] body) hill2(house1[w1,w2] body) " +
                "hill3(house2[w1,w2] house3[w1,w2,w3,w4] body) house[w1,w2,w3,w4](decor))", tree(v)
        )
        // Every part except decor shares the landscape's pixels-per-meter.
        assertTrue(all(v).filter { it !is DecorPart }.all { it.pixelsPerMeter == v.pixelsPerMeter })
        // The last child of each of the three hills, its body, is a static sprite.
        assertTrue(v.children.take(3).all { (it.children.last() as SpritePart).isStatic })
        val h = v.children[3] as VillageHouse
        assertTrue(h.isPreloaded())
        // Only the fourth room is plain, and the second room holds just a door controller.
        assertEquals(listOf(false, false, false, true), h.getRooms().list.map { it.isPlain })
        assertTrue(h.getRooms().list[1].contents.single() is DoorController)
        assertEquals(51f, (h.children.single() as DecorPart).y)
        // The container that getContainer() hands out is the house clip itself, which holds the
        // door_back_night child.
        assertSame(h.houseMc, h.getContainer())
        assertEquals("VillageHouse", h.houseMc.name)
        assertNotNull(h.getContainer().getChildByNameOrNull("door_back_night"))
    }

    @Test
    fun cultureSeasonAndDoor() {
        val v = VillageLandscape2()
        // The view is built without the activity, so the test drives ticks and disposal itself.
        val view = LandscapeView(MpPixiRenderer(RuntimeEnvironment.getApplication()), v)
        view.start()
        val h = v.children[3] as VillageHouse
        // Polls at most 200 times, idling the main looper between 5 ms sleeps, until the house has
        // preloaded.
        repeat(200) { if (!h.isPreloaded()) { Thread.sleep(5); shadowOf(Looper.getMainLooper()).idle() } }
        val old = h.houseMc
        val parent = old.parent
        assertNotNull(parent)
        v.getCultureController().setId("b")
        // A culture change replaces the house clip within the same parent and detaches the old
        // clip.
        assertNotSame(old, h.houseMc)
        assertNull(old.parent)
        assertSame(parent, h.houseMc.parent)
        assertSame(h.houseMc, h.getContainer())
        view.tick(16)
        val started = h.houseMc
        // The replacement still happens after the house has ticked.
        v.getCultureController().setId("c")
        assertNotSame(started, h.houseMc)
        assertSame(h.houseMc, h.getContainer())

        val snow = h.getContainer().getChildByName("snow_top")
        view.context.setNight(true)
        view.context.setSeasonId("summer")
        // Snow shows only in winter; its first colour-transform entry is 0.5 at night and 1 by
        // day.
        assertFalse(snow.isVisible())
        view.context.setSeasonId("winter")
        assertTrue(snow.isVisible())
        assertEquals(0.5f, snow.getColorTransform()!![0])
        view.context.setNight(false)
        assertEquals(1f, snow.getColorTransform()!![0])

        h.removeDoor()
        // removeDoor() takes the child named door out of the container.
        assertNull(h.getContainer().getChildByNameOrNull("door"))
        view.tick(16)
        view.dispose()
        val disposed = h.houseMc
        v.getCultureController().setId("d")
        // After dispose(), a culture change no longer swaps the clip.
        assertSame(disposed, h.houseMc)
    }
}
