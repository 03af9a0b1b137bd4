/*
 * Display objects form a tree through the parent link, which only DisplayObjectContainer sets;
 * global position and world visibility are found by walking that link upward. A colour transform
 * is edited in a requested buffer and copied into use by applyColorTransform(), so edits stay
 * unseen until then.
 */
package rs.lib.mp.pixi

import rs.lib.mp.event.Signal

/**
 * A node of the display tree: a name, a position and size in its parent, visibility, a colour
 * transform and the touch events that the landscape view routes to it.
 */
open class DisplayObject {
    var name: String? = null

    var parent: DisplayObjectContainer? = null
        internal set

    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f

    private var visible = true
    private var interactive = false
    private var colorTransform: FloatArray? = null
    private var requestedColorTransform: FloatArray? = null

    /**
     * Touches that hit this object, sent by the landscape view's touch routing.
     */
    val onMotion = Signal<InteractionEvent>()

    var isDisposed = false
        private set

    fun isVisible(): Boolean = visible

    open fun setVisible(value: Boolean) {
        visible = value
    }

    fun isInteractive(): Boolean = interactive

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun getColorTransform(): FloatArray? = colorTransform

    fun setColorTransform(value: FloatArray?) {
        colorTransform = value
    }

    /**
     * A colour transform to fill in (a 4x5 colour matrix, identity to start), taken into use by
     * applyColorTransform().
     */
    fun requestColorTransform(): FloatArray {
        // Made on the first call and kept, so later calls return the same buffer.
        return requestedColorTransform ?: identityColorTransform().also { requestedColorTransform = it }
    }

    fun applyColorTransform() {
        // A copy, so edits to the requested buffer after this call don't reach the applied
        // transform.
        colorTransform = requestColorTransform().copyOf()
    }

    fun getGlobalX(): Float = x + (parent?.getGlobalX() ?: 0f)

    fun getGlobalY(): Float = y + (parent?.getGlobalY() ?: 0f)

    /**
     * Whether this object and every parent above it are visible.
     */
    fun isWorldVisible(): Boolean = visible && (parent?.isWorldVisible() ?: true)

    open fun hitTest(globalX: Float, globalY: Float): Boolean {
        val left = getGlobalX()
        val top = getGlobalY()
        // Half-open: with a global left of 10 and a width of 20, x 10 hits and x 30 does not; a
        // zero width or height never hits.
        return globalX >= left && globalX < left + width && globalY >= top && globalY < top + height
    }

    /**
     * Draws this object with the given 4x4 transform; plain objects have nothing of their own to draw.
     */
    open fun render(renderer: MpPixiRenderer, transform: FloatArray) {
    }

    open fun dispose() {
        isDisposed = true
    }

    companion object {
        @JvmStatic
        fun identityColorTransform(): FloatArray {
            // Four rows of five, row-major, so the diagonal of row r sits at r * 5 + r, that is 0,
            // 6, 12 and 18.
            val m = FloatArray(20)
            m[0] = 1f
            m[6] = 1f
            m[12] = 1f
            m[18] = 1f
            return m
        }
    }
}
