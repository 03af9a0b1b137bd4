/*
 * Hands points and colours to its own stroke renderer, sets that renderer up with the first
 * renderer that draws it, and disposes it along with itself.
 */
package rs.lib.mp.pixi

import math.Color
import math.Vector2

/**
 * A line through points, each with its colour, drawn by a StrokeBatchRenderer set up on the
 * first render.
 */
class Polyline : DisplayObject() {
    private val stroke = StrokeBatchRenderer()

    fun setPoints(points: Array<Vector2>) {
        stroke.setPoints(points)
    }

    fun setColors(colors: Array<Color>) {
        stroke.setColors(colors)
    }

    fun clear() {
        stroke.clear()
    }

    override fun render(renderer: MpPixiRenderer, transform: FloatArray) {
        // GL setup waits for render(), which supplies the renderer.
        if (!stroke.isGlInitialized()) stroke.init(renderer)
        stroke.render(transform)
    }

    override fun dispose() {
        stroke.dispose()
        super.dispose()
    }
}
