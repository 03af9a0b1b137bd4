/*
 * Tests the atlas and sprite tree load tasks on MpPixiRenderer, whose task queue posts to the main
 * looper, so idling or stepping that looper drives each load stage. bin builds an in-memory atlas
 * description with one entry of the given value, paired with the png asset. delivered captures
 * what loadAtlas hands back synchronously.
 */
package rs.lib.mp.pixi

import android.os.Looper
import app.MainActivity
import com.google.flatbuffers.FlatBufferBuilder
import fb.MpFbAtlasEntry
import fb.MpFbTextureAtlas
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import platform.PathResourceLocator
import platform.ResourceLocator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextureAtlasLoadTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Lazy, so each test instance gets one renderer; missingFileEndsWithErrorAndNoAtlas disposes
     * it midway.
     */
    private val renderer by lazy { MpPixiRenderer(RuntimeEnvironment.getApplication()) }
    private val png = PathResourceLocator("ui/atlas.png")

    /**
     * Builds a fresh buffer on each open, with one 4x4 entry named reserved that carries the
     * value.
     */
    private fun bin(reserved: Float) = ResourceLocator {
        val b = FlatBufferBuilder()
        val e = MpFbAtlasEntry.createMpFbAtlasEntry(b, b.createString("reserved"), 0f, 0f, 4f, 4f, reserved)
        b.finish(MpFbTextureAtlas.createMpFbTextureAtlas(b, MpFbTextureAtlas.createEntriesVector(b, intArrayOf(e))))
        b.sizedByteArray().inputStream()
    }

    /**
     * Only a callback made during loadAtlas is seen; a later callback, or none at all, leaves
     * null.
     */
    private fun delivered(task: TextureAtlasLoadTask): TextureAtlas? {
        var result: TextureAtlas? = null
        task.loadAtlas(object : TextureAtlasLoadTask.AtlasLoadCallback {
            override fun onLoaded(atlas: TextureAtlas?) { result = atlas }
        })
        return result
    }

    @Test
    fun uiAtlasFromStart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(activity.uiAtlasTask.isSuccess())
        assertEquals(5, activity.uiAtlasTask.getUiAtlas().getReservedSlots())

        val task = UiAtlasLoadTask(activity.renderer, png, bin(7f))
        task.start()
        // Nothing is built during start; the load waits on the looper.
        assertNull(task.getAtlas())
        looper.idle()
        assertTrue(task.isSuccess())
        // With these entries the reserved slot count is the entry value plus 2: 7 gives 9 here,
        // and 2 gives 4 below.
        assertEquals(9, task.getUiAtlas().getReservedSlots())
        assertTrue(task.getUiAtlas().texture.getInfo().startsWith("16x512,"))
    }

    @Test
    fun missingFileEndsWithErrorAndNoAtlas() {
        // A missing binary and a missing image must each end in an error, with no atlas.
        for (locators in listOf(png to PathResourceLocator("ui/none.bin"), PathResourceLocator("ui/none.png") to bin(1f))) {
            val task = UiAtlasLoadTask(renderer, locators.first, locators.second)
            task.start()
            looper.idle()
            assertTrue(task.isFinished())
            assertNotNull(task.getError())
            assertNull(task.getAtlas())
            assertNull(delivered(task))
        }
        // a disposed renderer cancels the load, and the task still disposes
        renderer.dispose()
        val task = UiAtlasLoadTask(renderer, png, bin(2f))
        task.start()
        // Starting on a disposed renderer cancels at once, before the looper runs.
        assertTrue(task.isCancelled())
        assertNull(delivered(task))
        task.dispose()
        assertTrue(task.isDisposed())
    }

    @Test
    fun loadAtlasDeliversOnceTextureAndStructureAreLoaded() {
        val task = UiAtlasLoadTask(renderer, png, bin(2f))
        task.start()
        // Runs the texture upload only; the atlas build is still queued.
        looper.runOneTask()
        assertFalse(task.isFinished())
        // loadAtlas delivers after the texture upload alone, before the queued build runs. The
        // finished task later returns that same atlas, not a second one.
        val atlas = delivered(task) as UiAtlas
        assertEquals(4, atlas.getReservedSlots())
        looper.idle()
        assertTrue(task.isSuccess())
        assertSame(atlas, task.getAtlas())
    }

    @Test
    fun pathLoads() {
        val task = TextureAtlasLoadTask(renderer, "ui/atlas", 1)
        // Pins the density folder to xhdpi's index among the folder names, so a known file is
        // read.
        task.folderIndex = DpiLevels.getFolderNames().indexOf("xhdpi")
        task.start()
        looper.idle()
        // That file's reserved entry holds 1.
        assertEquals(1f, task.requireAtlas().getEntry("reserved")!!.value)

        val house = SpriteTreeLoadTask(renderer, "landscape/village/house", 4)
        house.start()
        looper.idle()
        val tree = house.spriteTree!!.createDisplayObject("VillageHouse") as DisplayObjectContainer
        val tv = tree.getChildByName("tv_screen") as DisplayObjectContainer
        assertEquals(5, tv.getChildren().size)
        assertNotNull(tv.getChildByNameOrNull("noise"))
        val back = tree.getChildByName("door_back_day")
        assertEquals(80f, back.x)
        assertEquals(32f, back.height)
        // Each call builds a new tree rather than returning a shared one.
        assertTrue(tree !== house.spriteTree!!.createDisplayObject("VillageHouse"))
    }
}
