/*
 * Computes a colour transform for a material from the context's night state.
 */
package app.light

import landscape.LandscapeContext
import rs.lib.mp.pixi.DisplayObject

/**
 * Plain light: by day colours stay as they are; at night they are darkened and turned blue,
 * snow less so. "lamp" is lit from inside and keeps its colours. Distance is not used here.
 */
object LightModel {
    @JvmStatic
    fun applyLight(context: LandscapeContext, colorTransform: FloatArray, distance: Float, material: String?) {
        // Each call starts from identity, so no earlier result carries over.
        DisplayObject.identityColorTransform().copyInto(colorTransform)
        if (!context.isNight() || material == "lamp") return
        val k = if (material == "snow") 0.5f else 0.3f
        colorTransform[0] = k
        colorTransform[6] = k
        // Snow gets 0.5, 0.5 and 0.75; other materials get 0.3, 0.3 and 0.45.
        colorTransform[12] = k * 1.5f
    }
}
