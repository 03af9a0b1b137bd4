/*
 * A 2D float vector on a backing array. set, normalize and limitLength change it in place and
 * return it, while the operators and normalized return new vectors.
 */
package math

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class Vector2(@JvmField val data: FloatArray) {
    constructor(v: Float) : this(floatArrayOf(v, v))

    constructor(x: Float, y: Float) : this(floatArrayOf(x, y))

    /**
     * Returns the backing array itself, so writes to it change the vector.
     */
    fun getComponents(): FloatArray = data

    fun set(x: Float, y: Float): Vector2 {
        data[0] = x
        data[1] = y
        return this
    }

    operator fun plus(v: Vector2) = Vector2(data[0] + v.data[0], data[1] + v.data[1])

    operator fun minus(v: Vector2) = Vector2(data[0] - v.data[0], data[1] - v.data[1])

    operator fun times(s: Float) = Vector2(data[0] * s, data[1] * s)

    operator fun div(s: Float) = Vector2(data[0] / s, data[1] / s)

    fun dot(v: Vector2): Float = data[0] * v.data[0] + data[1] * v.data[1]

    fun length(): Float = sqrt(dot(this))

    /**
     * A unit copy; a zero vector stays zero.
     */
    fun normalized(): Vector2 = Vector2(data.copyOf()).normalize()

    fun normalize(): Vector2 {
        val length = length()
        // A zero vector is left as it is, which avoids a division by zero.
        if (length > 0f) set(data[0] / length, data[1] / length)
        return this
    }

    fun limitLength(max: Float): Vector2 {
        val length = length()
        // For example, (3, 4) with max 2.5 becomes (1.5, 2); shorter vectors stay as they are.
        if (length > max) set(data[0] * max / length, data[1] * max / length)
        return this
    }

    fun isFinite(): Boolean = data[0].isFinite() && data[1].isFinite()

    override fun toString(): String = "(${data[0]}, ${data[1]})"

    companion object {
        /**
         * A point picked evenly in the disk of the given radius.
         */
        @JvmStatic
        fun random(radius: Float): Vector2 {
            val angle = Random.nextFloat() * 2f * Math.PI.toFloat()
            // The square root evens out density, since area grows with the square of the radius.
            val r = radius * sqrt(Random.nextFloat())
            return Vector2(r * cos(angle), r * sin(angle))
        }
    }
}
