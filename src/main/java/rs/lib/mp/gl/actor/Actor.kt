/*
 * Keeps an actor's world position and turns every change of it into a place in the parent through
 * the projector. When depth ordering is on, each change also moves the actor among its siblings so
 * that actors with a larger worldZ come earlier.
 */
package rs.lib.mp.gl.actor

import landscape.GroundProjector
import math.Vector3
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A figure on the ground: a world position (x, z on the ground, y downward) that the projector
 * turns into its place in the parent, a facing direction (1 left, 2 right) and its content.
 */
open class Actor(private val projector: GroundProjector) : DisplayObjectContainer() {
    var content: DisplayObject? = null
        set(value) {
            // Swapping content removes the old child first, so only one content object is attached
            // at a time.
            field?.let { removeChild(it) }
            field = value
            value?.let { addChild(it) }
        }

    var vx = 0f

    /**
     * Starts facing right (2).
     */
    private var direction = 2
    private var worldX = 0f
    private var worldY = 0f
    private var worldZ = 0f
    private var zOrderUpdateEnabled = false

    fun getDirection(): Int = direction

    open fun setDirection(value: Int) {
        direction = value
    }

    fun getWorldX(): Float = worldX

    fun setWorldX(value: Float) {
        worldX = value
        updatePosition()
    }

    fun getWorldY(): Float = worldY

    fun setWorldY(value: Float) {
        worldY = value
        updatePosition()
    }

    fun getWorldZ(): Float = worldZ

    fun setWorldZ(value: Float) {
        worldZ = value
        updatePosition()
    }

    /**
     * -1 (left) to 1 (right) from the bearing seen from the camera, full at 45 degrees aside.
     */
    fun getSoundPan(): Float = (worldX / worldZ).coerceIn(-1f, 1f)

    /**
     * When enabled, the actor keeps its place among the parent's actors by depth, farther ones first.
     */
    fun setZOrderUpdateEnabled(value: Boolean) {
        zOrderUpdateEnabled = value
        updatePosition()
    }

    private fun updatePosition() {
        val p = projector.project(Vector3(worldX, worldY, worldZ))
        x = p.data[0]
        y = p.data[1]
        val parent = parent ?: return
        if (!zOrderUpdateEnabled) return
        // Others leaves this actor out, so the index found is where it lands once addChildAt takes
        // it from its old spot: siblings at worldZ 30, 20 and 10 with this one at 15 give index 2,
        // before the 10.
        val others = parent.getChildren().filter { it !== this }
        // Non-actor children are skipped in the search but still count toward the index; with no
        // actor of smaller worldZ, the actor goes last.
        val index = others.indexOfFirst { it is Actor && it.worldZ < worldZ }.let { if (it < 0) others.size else it }
        if (parent.getChildren().indexOf(this) != index) parent.addChildAt(this, index)
    }
}
