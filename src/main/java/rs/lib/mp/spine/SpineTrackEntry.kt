/*
 * Wraps a spine TrackEntry so that every call works on an entry that could not be played: setters
 * do nothing, and getters give 0, null or false. Listener callbacks wrap the entry anew each time,
 * which is why equality compares the wrapped entry by identity.
 */
package rs.lib.mp.spine

import com.esotericsoftware.spine.AnimationState.AnimationStateListener
import com.esotericsoftware.spine.AnimationState.TrackEntry
import com.esotericsoftware.spine.Event

/**
 * An animation playing on a track, or a null entry when it could not be played. Two wrappers of
 * the same entry are equal.
 */
class SpineTrackEntry(private val entry: TrackEntry?) {
    fun isNull(): Boolean = entry == null

    fun setTimeScale(value: Float) {
        entry?.timeScale = value
    }

    fun setMixDuration(value: Float) {
        entry?.mixDuration = value
    }

    fun setReverse(value: Boolean) {
        entry?.reverse = value
    }

    /**
     * The time within the animation: a loop starts over at 0, a single play stops at its end.
     */
    fun getTrackTime(): Float = entry?.animationTime ?: 0f

    fun setTrackTime(value: Float) {
        entry?.trackTime = value
    }

    /**
     * The full length of the animation, not the time played so far.
     */
    fun getTrackDuration(): Float = entry?.animation?.duration ?: 0f

    fun isComplete(): Boolean = entry?.isComplete == true

    fun getAnimationName(): String? = entry?.animation?.name

    /**
     * The listener gets (entry, type, event, track index); types: 0 start, 1 interrupt, 2 end,
     * 3 complete, 4 dispose, 5 event (with the event).
     */
    fun setListener(listener: (SpineTrackEntry, Int, Event?, Int) -> Unit) {
        // An entry holds one listener, so a second setListener replaces the first.
        entry?.listener = object : AnimationStateListener {
            // Each callback passes the entry's own track index along.
            fun send(e: TrackEntry, type: Int, event: Event? = null) = listener(SpineTrackEntry(e), type, event, e.trackIndex)

            override fun start(e: TrackEntry) = send(e, 0)

            override fun interrupt(e: TrackEntry) = send(e, 1)

            override fun end(e: TrackEntry) = send(e, 2)

            override fun dispose(e: TrackEntry) = send(e, 4)

            override fun complete(e: TrackEntry) = send(e, 3)

            override fun event(e: TrackEntry, event: Event) = send(e, 5, event)
        }
    }

    override fun equals(other: Any?): Boolean = other is SpineTrackEntry && other.entry === entry

    /**
     * Matches equals: the identity hash of the entry, which is 0 for a null one.
     */
    override fun hashCode(): Int = System.identityHashCode(entry)
}
