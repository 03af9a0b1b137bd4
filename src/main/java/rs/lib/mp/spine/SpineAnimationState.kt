/*
 * Forwards track calls to the spine AnimationState after looking animations up by name; a missing
 * name or a disposed state gives an entry wrapping null, and calls on that entry do nothing.
 */
package rs.lib.mp.spine

import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.SkeletonData

/**
 * A SpineObject's animation state; null once the object is disposed. Missing animations give
 * null entries instead of throwing.
 */
class SpineAnimationState(internal var native: AnimationState?, private val data: SkeletonData) {
    fun isNull(): Boolean = native == null

    fun hasAnimation(name: String): Boolean = data.findAnimation(name) != null

    fun setAnimation(trackIndex: Int, name: String, loop: Boolean): SpineTrackEntry {
        val animation = data.findAnimation(name) ?: return SpineTrackEntry(null)
        // setAnimation replaces what plays on the track, while addAnimation below queues after it.
        return SpineTrackEntry(native?.setAnimation(trackIndex, animation, loop))
    }

    fun addAnimation(trackIndex: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        val animation = data.findAnimation(name) ?: return SpineTrackEntry(null)
        return SpineTrackEntry(native?.addAnimation(trackIndex, animation, loop, delay))
    }

    fun setEmptyAnimation(trackIndex: Int, mixDuration: Float): SpineTrackEntry {
        return SpineTrackEntry(native?.setEmptyAnimation(trackIndex, mixDuration))
    }

    fun setEmptyAnimations(mixDuration: Float) {
        native?.setEmptyAnimations(mixDuration)
    }

    fun clearTracks() {
        native?.clearTracks()
    }

    /**
     * Unlike the others, this gives null rather than a null entry when the track has nothing or
     * the state is disposed.
     */
    fun getCurrent(trackIndex: Int): SpineTrackEntry? = native?.getCurrent(trackIndex)?.let { SpineTrackEntry(it) }
}
