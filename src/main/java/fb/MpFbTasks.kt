/*
 * Factory for FlatBuffers load tasks; it only wraps the task's constructor.
 */
package fb

import platform.ResourceLocator

object MpFbTasks {
    /**
     * A task reading the FlatBuffers table of the given type; "FbTextureAtlas" is the one type.
     */
    @JvmStatic
    fun createTextureAtlasLoadTask(locator: ResourceLocator, type: String): MpFbTextureAtlasLoadTask {
        return MpFbTextureAtlasLoadTask(locator, type)
    }
}
