/*
 * Process-wide holder of the Android context: one eagerly created instance, set at startup and
 * read by storage and settings code.
 */
package v4

import android.content.Context

/**
 * Holds the application context, handed in by app.App.
 */
class Platform private constructor() {
    /**
     * Reading this before setContext() throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun getContext(): Context = context

    fun setContext(context: Context) {
        this.context = context
    }

    companion object {
        private val instance = Platform()

        @JvmStatic
        fun getInstance(): Platform = instance
    }
}
