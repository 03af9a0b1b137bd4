/*
 * Gives a named landscape part the scale it is built with, plus a static flag that stays false
 * until set.
 */
package sprite

import part.LandscapePart

/**
 * Plain: a part standing for the landscape sprite of its name (no art of its own here); a static
 * one never changes once laid out.
 */
open class SpritePart(name: String, pixelsPerMeter: Float) : LandscapePart(name) {
    @JvmField
    var isStatic = false

    init {
        this.pixelsPerMeter = pixelsPerMeter
    }
}
