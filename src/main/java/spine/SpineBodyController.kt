package spine

import rs.lib.mp.spine.SpineObject

/**
 * The body of a skeleton actor: its spine object.
 */
class SpineBodyController(val spineObject: SpineObject)
