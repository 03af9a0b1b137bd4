/*
 * Projects world points to image coordinates and maps image points back onto the ground plane.
 */
package landscape

import math.Vector2
import math.Vector3

/**
 * A pinhole camera at cameraHeight above the ground (world y grows downward, the ground is y = 0,
 * z > 0 is in front), with the given focal length in pixels and the horizon's centre at
 * (centerX, centerY) in the image.
 */
class GroundProjector(
    private val focalLength: Float = 300f,
    private val cameraHeight: Float = 1500f,
    private val centerX: Float = 400f,
    private val centerY: Float = 200f
) {
    /**
     * For example, x 1000 at z 3000 gives 400 + 300 · 1000 / 3000 = 500.
     */
    fun projectX(x: Float, z: Float): Float = centerX + focalLength * x / z

    /**
     * A ground point (y 0) at z 3000 lands at 200 + 300 · 1500 / 3000 = 350.
     */
    fun projectY(y: Float, z: Float): Float = centerY + focalLength * (y + cameraHeight) / z

    fun project(v: Vector3): Vector2 = Vector2(projectX(v.data[0], v.data[2]), projectY(v.data[1], v.data[2]))

    /**
     * Depth of the ground seen at image y (below the horizon).
     */
    fun zAtImageY(y: Float): Float = focalLength * cameraHeight / (y - centerY)

    fun worldXAt(imageX: Float, z: Float): Float = (imageX - centerX) * z / focalLength

    fun worldYAt(imageY: Float, z: Float): Float = (imageY - centerY) * z / focalLength - cameraHeight

    /**
     * Pixels per world unit at depth z.
     */
    fun scaleAt(z: Float): Float = focalLength / z
}
