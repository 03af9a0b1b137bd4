/*
 * A factory for texture load tasks from a renderer and a locator.
 */
package rs.lib.mp.pixi

import platform.ResourceLocator

object BitmapTextureLoadTasks {
    @JvmStatic
    fun create(renderer: MpPixiRenderer, locator: ResourceLocator): TextureLoadTask {
        return TextureLoadTask(renderer, locator)
    }
}
