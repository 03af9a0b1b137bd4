/*
 * Gives wall-clock time in milliseconds since the Unix epoch, taken from System.
 */
package time

object Clock {
    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
