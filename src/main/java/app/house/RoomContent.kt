/*
 * Base for room contents, with one hook for the per-tick update, one for applying the two colour
 * transforms and one for disposal. All three do nothing here.
 */
package app.house

import rs.lib.mp.pixi.DisplayObject

/**
 * Something in a room, updated each tick. The house fills the two colour transforms from the light
 * (inside: the room's own light) and then calls applyColorTransforms().
 */
open class RoomContent(val room: Room) {
    val insideColorTransform: FloatArray = DisplayObject.identityColorTransform()
    val outsideColorTransform: FloatArray = DisplayObject.identityColorTransform()

    fun getHousePart(): HousePart = room.getHousePart()

    open fun update() {
    }

    open fun applyColorTransforms() {
    }

    open fun dispose() {
    }
}
