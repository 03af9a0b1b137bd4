/*
 * Drives one landscape part tree against a renderer and a context. start registers for context
 * changes, attaches the landscape and runs its preload group; the group's finish lays out the
 * tree. Each tick then starts the tree once, updates it and renders from the root. Touches go to
 * interactive objects, and dispose cancels the preloads and tears everything down.
 */
package landscape

import android.opengl.Matrix
import android.view.MotionEvent
import app.log.Logger
import part.LandscapePart
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskFinishEvent
import rs.lib.mp.task.TaskGroup
import time.Clock
import java.util.Calendar

/**
 * Shows a landscape: start() attaches it and preloads its parts; once all preloads finish the parts
 * are laid out, and the next tick starts them. Season and night follow the clock's month and hour
 * whenever it crosses into another one, so a value set by hand stays until then.
 */
class LandscapeView(val renderer: MpPixiRenderer, val landscape: LandscapePart) {
    val context = LandscapeContext()
    val groundProjector = GroundProjector()
    val root = DisplayObjectContainer()

    private val preloads = TaskGroup()
    private var laidOut = false
    private var started = false
    private var disposed = false
    /**
     * -1 never matches a real month or hour, so the first updateClock always sets the season and
     * night.
     */
    private var month = -1
    private var hour = -1
    private var pressed: DisplayObject? = null

    fun start() {
        updateClock()
        context.onChange.add(::onContextChange)
        root.addChild(landscape.dob)
        landscape.attach(this)
        preloads.onFinishCallback = object : Task.FinishListener {
            override fun onFinish(e: TaskFinishEvent) {
                // A preload that finishes after dispose must not lay out a disposed tree.
                if (disposed) return
                landscape.layoutTree()
                laidOut = true
            }
        }
        preloads.start()
    }

    internal fun addPreloadTask(task: Task) {
        preloads.add(task)
    }

    fun tick(deltaMs: Long) {
        updateClock()
        // Runs once, on the first tick after layout.
        if (laidOut && !started) {
            started = true
            landscape.startTree()
            Logger.info("landscape started: ${landscape.name}")
        }
        if (started) landscape.updateTree(deltaMs)
        // A fresh identity matrix each frame, so the root renders without any transform.
        val transform = FloatArray(16)
        Matrix.setIdentityM(transform, 0)
        root.render(renderer, transform)
    }

    /**
     * Sends a touch to the topmost interactive object under it; an object pressed earlier that the
     * release misses gets "cancel".
     */
    fun handleMotionEvent(e: MotionEvent): Boolean {
        val type = when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> "down"
            MotionEvent.ACTION_MOVE -> "move"
            MotionEvent.ACTION_UP -> "up"
            else -> "cancel"
        }
        val hit = root.findInteractiveAt(e.x, e.y)
        val last = pressed
        if (type == "down") pressed = hit
        if (type == "up" || type == "cancel") {
            pressed = null
            // The object pressed earlier learns that the gesture ended elsewhere.
            if (last != null && last !== hit) last.onMotion.dispatch(InteractionEvent("cancel", last, e.x, e.y))
        }
        hit?.onMotion?.dispatch(InteractionEvent(type, hit, e.x, e.y))
        // Android stops sending a gesture's later events when the down is not consumed, so a down
        // on empty space drops that gesture.
        return hit != null
    }

    fun dispose() {
        disposed = true
        context.onChange.remove(::onContextChange)
        preloads.cancel()
        landscape.dispose()
        root.dispose()
    }

    private fun onContextChange(c: LandscapeContext) {
        // Context changes before the tree starts are ignored here.
        if (started) landscape.contextChangeTree()
    }

    private fun updateClock() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = Clock.currentTimeMillis()
        val m = calendar.get(Calendar.MONTH)
        val h = calendar.get(Calendar.HOUR_OF_DAY)
        if (m != month) {
            month = m
            // Calendar.MONTH counts from 0, so 5 (June) gives summer and 11 (December) gives
            // winter.
            context.setSeasonId(SEASONS[m])
        }
        if (h != hour) {
            hour = h
            // Night runs from 20:00 to 05:59.
            context.setNight(h < 6 || h >= 20)
        }
    }

    companion object {
        private val SEASONS = arrayOf(
            "winter", "winter", "spring", "spring", "spring", "summer",
            "summer", "summer", "autumn", "autumn", "autumn", "winter"
        )
    }
}
