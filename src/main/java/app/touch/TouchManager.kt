/*
 * Turns down and up motion events on display objects into tap callbacks, keeping one pressed
 * object shared by all registered objects.
 */
package app.touch

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent

/**
 * Taps on display objects: a "down" and then an "up" on the same object, both routed to it by the
 * landscape view. The pressed object outlives clear(), so re-adding a listener keeps a tap going.
 */
class TouchManager {
    open class Listener {
        open fun onTap(e: InteractionEvent) {
        }
    }

    private val handlers = ArrayList<Pair<DisplayObject, (InteractionEvent) -> Unit>>()
    private var pressed: DisplayObject? = null

    fun add(obj: DisplayObject, listener: Listener) {
        val handler: (InteractionEvent) -> Unit = { e ->
            when (e.type) {
                "down" -> pressed = obj
                "up", "cancel" -> {
                    // A tap needs the down on this same object; a cancel only clears the press.
                    if (e.type == "up" && pressed === obj) listener.onTap(e)
                    pressed = null
                }
            }
        }
        obj.onMotion.add(handler)
        handlers.add(obj to handler)
    }

    fun clear() {
        // Each handler is removed with the same function instance that add registered.
        for ((obj, handler) in handlers) obj.onMotion.remove(handler)
        handlers.clear()
    }
}
