package rs.lib.mp.pixi

/**
 * A touch on a display object: type is "down", "move", "up" or "cancel"; x and y are global.
 */
class InteractionEvent(val type: String, val target: DisplayObject, val x: Float, val y: Float)
