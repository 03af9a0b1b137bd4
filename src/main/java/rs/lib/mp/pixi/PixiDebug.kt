/*
 * A global debug switch, off until some code sets it.
 */
package rs.lib.mp.pixi

object PixiDebug {
    @JvmField
    var enabled = false
}
