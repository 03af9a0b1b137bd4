/*
 * Hands out one shared accessor for the landscape folder in the app's internal files directory.
 */
package yo.lib.mp.model.storage

import java.io.File
import v4.Platform

object YoStorage {
    private val landscapeStorageAccess = LandscapeStorageAccess()

    @JvmStatic
    fun getLandscapeStorageAccess(): LandscapeStorageAccess = landscapeStorageAccess
}

/**
 * The landscape folder in the app's files; initialized once the folder exists.
 */
class LandscapeStorageAccess {
    /**
     * The path is recomputed from the current context on every read; nothing here creates the
     * folder.
     */
    val dir: File get() = File(Platform.getInstance().getContext().filesDir, "landscapes")

    fun isInitialized(): Boolean = dir.isDirectory
}
