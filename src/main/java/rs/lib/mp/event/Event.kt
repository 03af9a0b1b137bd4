/*
 * Base of events, told apart only by their type string.
 */
package rs.lib.mp.event

open class Event(val type: String)
