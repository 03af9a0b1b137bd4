/*
 * Holds listeners for one kind of value and calls each in turn on dispatch.
 */
package rs.lib.mp.event

/**
 * A list of listeners that dispatch() calls in the order they were added. Function references
 * are compared by equality, so remove(::f) removes what add(::f) added.
 */
class Signal<T> {
    private val listeners = ArrayList<(T) -> Unit>()

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun dispatch(value: T) {
        // Iterates over a copy, so listeners added or removed during a dispatch count from the
        // next one.
        for (listener in listeners.toList()) listener(value)
    }
}
