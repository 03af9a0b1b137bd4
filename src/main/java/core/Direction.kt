/*
 * Maps directions to their opposites and to x signs, and back.
 */
package core

/**
 * Facing directions: 1 is left, 2 is right.
 */
object Direction {
    fun opposite(direction: Int): Int = if (direction == 1) 2 else 1

    fun sign(direction: Int): Float = if (direction == 1) -1f else 1f

    /**
     * An x of zero counts as left (1).
     */
    fun fromX(x: Float): Int = if (x > 0f) 2 else 1
}
