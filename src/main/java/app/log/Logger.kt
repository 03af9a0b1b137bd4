/*
 * Writes info and warning messages to Android's log under the tag "app".
 */
package app.log

/**
 * The app's log, over android.util.Log.
 */
object Logger {
    private const val TAG = "app"

    @JvmStatic
    fun info(message: String) {
        android.util.Log.i(TAG, message)
    }

    @JvmStatic
    fun warning(message: String) {
        android.util.Log.w(TAG, message)
    }
}
