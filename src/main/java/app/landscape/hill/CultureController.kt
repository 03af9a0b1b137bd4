/*
 * Holds the culture id, which starts as "default", and dispatches itself on onChange only when
 * setId gets a different id.
 */
package app.landscape.hill

import rs.lib.mp.event.Signal

/**
 * The village's culture (the look its houses are built in); onChange fires when the id changes.
 */
class CultureController {
    private var id = "default"
    private val onChange = Signal<CultureController>()

    fun getId(): String = id

    fun setId(value: String) {
        if (id == value) return
        id = value
        onChange.dispatch(this)
    }

    fun getOnChange(): Signal<CultureController> = onChange
}
