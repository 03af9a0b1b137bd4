/*
 * Wraps the hooks of a GL batch renderer and tracks whether its GL setup is live, so owners such
 * as Polyline can set it up lazily.
 */
package rs.lib.mp.pixi

import shader.ShaderProgram

/**
 * Base of the GL batch renderers: init(renderer) once on the GL thread, then render(transform)
 * every frame, then dispose().
 */
open class BatchRenderer {
    lateinit var renderer: MpPixiRenderer
        private set

    var shader: ShaderProgram? = null

    private var color = 0xffffff
    private var glInitialized = false

    fun setColor(color: Int) {
        this.color = color
    }

    fun isGlInitialized(): Boolean = glInitialized

    fun requireShader(): ShaderProgram = shader ?: error("shader not loaded")

    fun init(renderer: MpPixiRenderer) {
        this.renderer = renderer
        doInit()
        // Set only after doInit() returns, so a throwing doInit() leaves the renderer
        // uninitialized.
        glInitialized = true
    }

    fun render(transform: FloatArray) {
        doRender(transform)
    }

    fun dispose() {
        doDispose()
    }

    protected open fun doInit() {
    }

    protected open fun doRender(transform: FloatArray) {
    }

    protected open fun doDispose() {
        shader?.dispose()
        shader = null
        // Clearing the flag lets a later init() set the renderer up again.
        glInitialized = false
    }
}
