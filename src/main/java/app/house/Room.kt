/*
 * Rooms of a house and their lights. Rooms keeps the house's rooms in insertion order, each made
 * plain or not.
 */
package app.house

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * A room behind one window. The house switches the light of a room on at night and off by day; a
 * plain room has no window light, so its light stays off.
 */
class Room(val name: String, private val housePart: HousePart, val isPlain: Boolean) {
    val light = Light()

    val contents = ArrayList<RoomContent>()

    fun getHousePart(): HousePart = housePart

    fun addContent(c: RoomContent) {
        contents.add(c)
    }

    class Light {
        var isOn = false
            private set

        val onSwitch = Signal<Event>()

        fun switch(on: Boolean) {
            // Only a real change dispatches, so repeated calls with the same state send no event.
            if (isOn == on) return
            isOn = on
            onSwitch.dispatch(Event("switch"))
        }
    }
}

class Rooms(private val housePart: HousePart) {
    val list = ArrayList<Room>()

    fun addRoom(name: String): Room = Room(name, housePart, false).also { list.add(it) }

    /**
     * HousePart never switches a plain room's light, so it stays off unless switched elsewhere.
     */
    fun addPlainRoom(name: String): Room = Room(name, housePart, true).also { list.add(it) }
}
