/*
 * Mutable 2D float point; x and y are public JVM fields, and set and copyFrom overwrite both in
 * place rather than making a new point.
 */
package rs.lib.mp.pixi

class PointF {
    @JvmField
    var x = 0f
    @JvmField
    var y = 0f

    constructor()

    constructor(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    fun copyFrom(p: PointF) {
        this.x = p.x
        this.y = p.y
    }

    override fun toString(): String {
        return "x=" + x + ", y=" + y
    }
}
