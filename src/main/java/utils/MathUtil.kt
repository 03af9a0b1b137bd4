/*
 * Holds small shared math helpers.
 */
package utils

object MathUtil {
    /**
     * 0 below edge0, 1 above edge1, a smooth Hermite step between.
     */
    fun smoothStep(x: Float, edge0: Float, edge1: Float): Float {
        // edge1 must differ from edge0. For example, x 0.25 on edges 0..1 gives t 0.25 and a
        // result of 0.15625.
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }
}
