/*
 * Wraps a spine body as a ground-projected actor and keeps the skeleton's horizontal mirroring in
 * step with the actor's direction.
 */
package skeleton

import landscape.LandscapeView
import rs.lib.mp.gl.actor.Actor
import spine.SpineBodyController

/**
 * An actor of the landscape view whose content is a spine skeleton, mirrored to face its direction.
 */
class SkeletonActor(val landscapeView: LandscapeView, val body: SpineBodyController) : Actor(landscapeView.groundProjector) {
    init {
        // The spine object is what the actor draws.
        content = body.spineObject
    }

    override fun setDirection(value: Int) {
        // Direction 1 mirrors the skeleton; any other value restores scale 1.
        super.setDirection(value)
        // the skeletons face right (direction 2) in their setup pose
        body.spineObject.getSkeleton().scaleX = if (value == 1) -1f else 1f
    }
}
