/*
 * Stores the four colour components in one array, read back by index.
 */
package math

/**
 * An RGBA colour with components in 0..1.
 */
class Color(r: Float, g: Float, b: Float, a: Float) {
    @JvmField
    val data = floatArrayOf(r, g, b, a)

    /**
     * Uses the same value for all four components.
     */
    constructor(v: Float) : this(v, v, v, v)

    fun getR(): Float = data[0]

    fun getG(): Float = data[1]

    fun getB(): Float = data[2]

    fun getA(): Float = data[3]
}
