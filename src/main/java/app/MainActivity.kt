/*
 * Builds the app's one screen. onCreate starts the upgrade tasks, the renderer, the UI atlas load
 * and the landscape view, and then a main-thread frame loop ticks the view with the time since the
 * previous tick. onDestroy stops that loop before it disposes the view, the atlas task and the
 * renderer.
 */
package app

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import app.landscape.hill.VillageLandscape2
import app.log.Logger
import app.migration.MigrationController
import landscape.LandscapeView
import platform.PathResourceLocator
import rs.lib.mp.pixi.MpPixiRenderer
import rs.lib.mp.pixi.UiAtlasLoadTask
import rs.lib.mp.task.CompositeTask

/**
 * The start: runs the upgrade steps, loads the UI atlas and runs the village landscape, ticked
 * every 16 ms, with the content view's touches sent to it.
 */
class MainActivity : Activity() {
    lateinit var upgradeTasks: CompositeTask
    lateinit var renderer: MpPixiRenderer
    lateinit var uiAtlasTask: UiAtlasLoadTask
    lateinit var landscapeView: LandscapeView

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Uptime of the previous frame. It is set just before the first post, so the first tick gets
     * about 16 ms rather than the whole uptime.
     */
    private var lastFrameTime = 0L

    private val frame = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            landscapeView.tick(now - lastFrameTime)
            lastFrameTime = now
            // The runnable re-posts itself, so frames repeat until onDestroy removes it. The delay
            // counts from the end of a frame, so real gaps can exceed 16 ms.
            handler.postDelayed(this, 16)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        upgradeTasks = CompositeTask()
        MigrationController().addUpgradeTasks(upgradeTasks)
        upgradeTasks.start()

        renderer = MpPixiRenderer(this)
        uiAtlasTask = UiAtlasLoadTask(renderer, PathResourceLocator("ui/atlas.png"), PathResourceLocator("ui/atlas.bin"))
        uiAtlasTask.start()

        landscapeView = LandscapeView(renderer, VillageLandscape2())
        landscapeView.start()

        val view = View(this)
        view.setOnTouchListener { _, event -> landscapeView.handleMotionEvent(event) }
        setContentView(view)

        lastFrameTime = SystemClock.uptimeMillis()
        handler.postDelayed(frame, 16)
        Logger.info("MainActivity started")
    }

    override fun onDestroy() {
        handler.removeCallbacks(frame)
        landscapeView.dispose()
        uiAtlasTask.dispose()
        renderer.dispose()
        super.onDestroy()
    }
}
