/*
 * Loads the UI atlas from two resource locators at quality 2 with premultiplied alpha and creates
 * a UiAtlas. The DPI level is capped at 4, and density is scaled up when the display is at level
 * 5.
 */
package rs.lib.mp.pixi

import fb.MpFbTextureAtlas
import log.Log
import platform.Display
import platform.ResourceLocator

open class UiAtlasLoadTask : TextureAtlasLoadTask {
    @JvmField
    var dpiLevel = getDpiLevel()

    constructor(renderer: MpPixiRenderer, pngResourceLocator: ResourceLocator, binResourceLocator: ResourceLocator) : super(renderer, pngResourceLocator, binResourceLocator, 2) {
        density = 1f
        if (Display.getDpiLevel() == 5) {
            // At display level 5 the level-4 assets are used, so density carries the ratio of the
            // two scales.
            density = DpiLevels.getScale(5) / DpiLevels.getScale(4)
        }
        setPremultiplyAlpha(true)
    }

    override fun doInit() {
        val scale = DpiLevels.getScale(dpiLevel)
        // Example: a scale of 1.5 gives a minimum height of 768. This is set before super.doInit
        // so that the texture task receives it.
        minHeight = (512 * scale).toInt()
        Log.debug("dpiScale=" + scale + ", minHeight=" + minHeight + ", ")
        super.doInit()
    }

    override fun createAtlas(
        texture: TextureLoadOptions,
        structure: MpFbTextureAtlas,
        slotCount: Int
    ): TextureAtlas {
        Log.debug("uiAtlasTexture=" + texture.getId() + ", " + texture.getInfo() + ", ")
        return UiAtlas(texture, structure, slotCount)
    }

    fun getUiAtlas(): UiAtlas {
        return requireAtlas() as UiAtlas
    }

    companion object {
        fun getDpiLevel(): Int {
            var dpiLevel = Display.getDpiLevel()
            if (dpiLevel == 5) dpiLevel = 4
            return dpiLevel
        }
    }
}
