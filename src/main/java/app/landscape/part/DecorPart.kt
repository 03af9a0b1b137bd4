/*
 * Decoration part whose layout only copies the field y to its display object.
 */
package app.landscape.part

import part.LandscapePart

/**
 * Plain: a decoration at height y and depth z in its parent; it is placed at y and draws nothing.
 */
class DecorPart(distance: Float) : LandscapePart("decor", null, distance) {
    var y = 0f
    var z = 0f

    override fun layout() {
        dob.y = y
    }
}
