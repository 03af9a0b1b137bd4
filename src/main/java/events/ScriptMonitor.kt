/*
 * A global signal for script events: dispatch passes each event to every onEvent listener.
 */
package events

import rs.lib.mp.event.Signal
import rs.lib.mp.gl.actor.ActorScript

/**
 * Tells listeners of onEvent when a script's actor appears or disappears.
 */
object ScriptMonitor {
    val onEvent = Signal<Event>()

    fun dispatch(e: Event) {
        onEvent.dispatch(e)
    }

    class Event(type: String, val script: ActorScript) : rs.lib.mp.event.Event(type)
}
