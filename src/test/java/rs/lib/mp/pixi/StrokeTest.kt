/*
 * GlRecorder replaces GLES20 so that draw vertex counts and shader sources can be inspected, and
 * field reads private state by reflection. The tests run the village scene with and without
 * DebugFlags.isDebug to find the walker's trace polyline. They also build a StrokeBatchRenderer by
 * hand to check its mesh.
 */
package rs.lib.mp.pixi

import android.opengl.GLES20
import android.os.Looper
import android.util.Half
import app.MainActivity
import app.landscape.hill.VillageLandscape2
import core.DebugFlags
import math.Color
import math.Vector2
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import java.time.Duration

@Implements(GLES20::class)
class GlRecorder : ShadowGLES20() {
    companion object {
        /**
         * These companion lists outlive a single test, so tearDown empties them to start the
         * counts fresh.
         */
        val draws = ArrayList<Int>()
        val sources = ArrayList<String>()

        @JvmStatic @Implementation
        fun glDrawArrays(mode: Int, first: Int, count: Int) {
            draws.add(count)
        }

        @JvmStatic @Implementation
        fun glShaderSource(shader: Int, source: String) {
            sources.add(source)
        }
    }
}

/**
 * getDeclaredField searches only the runtime class itself, not its superclasses, and the cast is
 * unchecked.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlRecorder::class])
class StrokeTest {
    @After
    fun tearDown() {
        DebugFlags.isDebug = false
        GlRecorder.draws.clear()
        GlRecorder.sources.clear()
    }

    private fun trace(debug: Boolean): Polyline? {
        DebugFlags.isDebug = debug
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sixty steps of 100 ms give the walker about six seconds of scene time to leave a trace.
        repeat(60) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val scene = (activity.landscapeView.landscape as VillageLandscape2).scene
        return scene.container.getChildren().firstOrNull { it.name.orEmpty().endsWith("_trace") } as Polyline?
    }

    @Test
    fun traceFollowsWalker() {
        val stroke = trace(true)!!.field<StrokeBatchRenderer>("stroke")
        val n = stroke.field<Array<Vector2>>("points").size
        val alphas = stroke.field<Array<Color>>("colors").map { it.getA() }
        assertTrue(n in 2..30)
        assertEquals(0f, alphas[0])
        // Alpha is 0 at the first point and rises strictly along the trace.
        assertTrue(alphas.zipWithNext().all { (a, b) -> b > a })
        // Each segment has four corners of 12 halfs each, so 48 shorts, and is drawn as four
        // vertices.
        assertEquals((n - 1) * 48, stroke.field<ShortArray>("vertices").size)
        assertEquals((n - 1) * 4, GlRecorder.draws.last())
        assertTrue(GlRecorder.sources.any { "#define NOTEX" in it })
    }

    @Test
    fun noTraceWithoutDebug() {
        assertNull(trace(false))
    }

    @Test
    fun meshLayout() {
        val r = StrokeBatchRenderer()
        r.setThickness(2f)
        r.setPoints(arrayOf(Vector2(0f, 0f), Vector2(3f, 4f), Vector2(3f, 4f)))
        r.setColors(Array(3) { Color(it / 2f, 0f, 0f, 1f) })
        r.init(MpPixiRenderer(RuntimeEnvironment.getApplication()))
        r.render(FloatArray(16))
        val v = r.field<ShortArray>("vertices").map { Half.toFloat(it) }
        // Eight corners of 12 halfs each, with x and y stored first.
        val corners = (0 until 8).flatMap { listOf(v[it * 12], v[it * 12 + 1]) }
        // normal (4, -3) * 2 / 5; the second segment has no length
        val expected = listOf(-1.6f, 1.2f, 1.6f, -1.2f, 1.4f, 5.2f, 4.6f, 2.8f) + List(4) { listOf(3f, 4f) }.flatten()
        assertArrayEquals(expected.toFloatArray(), corners.toFloatArray(), 0.01f)
        // Half 4 holds red, which is 0, 0.5 and 1 across the points. The first segment's start
        // corners take point 0's 0, and its end corners take point 1's 0.5.
        assertEquals(listOf(0f, 0f, 0.5f, 0.5f), (0 until 4).map { v[it * 12 + 4] })
        // A single draw of eight vertices covers both segments.
        assertEquals(listOf(8), GlRecorder.draws)
        r.setColors(arrayOf(Color(1f)))
        // One colour for three points is rejected.
        assertThrows(IllegalStateException::class.java) { r.render(FloatArray(16)) }
        r.clear()
        // After clear nothing is drawn, so the draw list keeps its single entry.
        r.render(FloatArray(16))
        assertEquals(listOf(8), GlRecorder.draws)
    }
}
