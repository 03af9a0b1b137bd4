/*
 * A three-float vector over a shared array; length() reads only the first three entries, while
 * isFinite() checks every entry.
 */
package math

import kotlin.math.sqrt

class Vector3(@JvmField val data: FloatArray) {
    constructor(v: Float) : this(floatArrayOf(v, v, v))

    constructor(x: Float, y: Float, z: Float) : this(floatArrayOf(x, y, z))

    fun length(): Float = sqrt(data[0] * data[0] + data[1] * data[1] + data[2] * data[2])

    fun isFinite(): Boolean = data.all { it.isFinite() }
}
