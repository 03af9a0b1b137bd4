/*
 * Writes info and debug messages to Android's log under the tag "pixi".
 */
package log

/**
 * The pixi log, over android.util.Log.
 */
object Log {
    private const val TAG = "pixi"

    @JvmStatic
    fun info(message: String) {
        android.util.Log.i(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        android.util.Log.d(TAG, message)
    }
}
