/*
 * Gives the Platform singleton the application as its context at app start.
 */
package app

import android.app.Application
import v4.Platform

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Platform.getInstance().setContext(this)
    }
}
