/*
 * Picks a random index by weight.
 */
package app.random

import kotlin.random.Random

object RandomUtil {
    /**
     * Index i with probability weights[i] / sum of weights.
     */
    @JvmStatic
    fun pickWeightedIndex(weights: FloatArray): Int {
        var r = Random.nextFloat() * weights.sum()
        for (i in weights.indices) {
            r -= weights[i]
            if (r < 0f) return i
        }
        // Reached when rounding leaves r at or above zero, or when all weights sum to zero. It
        // returns the last positive weight's index, or -1 if no weight is positive.
        return weights.indexOfLast { it > 0f }
    }
}
