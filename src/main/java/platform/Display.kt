/*
 * Picks the DpiLevels index whose scale is nearest to the Android display density; ties go to the
 * lower level, so density 1.25 gives 1 (mdpi).
 */
package platform

import kotlin.math.abs
import rs.lib.mp.pixi.DpiLevels
import v4.Platform

object Display {
    /**
     * The DPI level whose scale is nearest to the display density.
     */
    @JvmStatic
    fun getDpiLevel(): Int {
        val density = Platform.getInstance().getContext().resources.displayMetrics.density
        return DpiLevels.getFolderNames().indices.minBy { abs(DpiLevels.getScale(it) - density) }
    }
}
