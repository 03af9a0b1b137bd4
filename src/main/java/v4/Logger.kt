/*
 * Writes info-level messages under the caller's tag.
 */
package v4

/**
 * Tagged log over android.util.Log.
 */
object Logger {
    @JvmStatic
    fun info(tag: String, message: String) {
        android.util.Log.i(tag, message)
    }
}
