/*
 * Holds the state the landscape is drawn for, starting as summer and day. The setters dispatch
 * onChange only when the value differs.
 */
package landscape

import rs.lib.mp.event.Signal
import yo.lib.mp.model.weather.MomentWeather

/**
 * What the landscape shows now: season, day or night and weather. onChange fires on each change.
 */
class LandscapeContext {
    /**
     * Weather is not changed through the setters below, so changing it fires no onChange from this
     * class.
     */
    val weather = MomentWeather()

    val onChange = Signal<LandscapeContext>()

    private var seasonId = "summer"
    private var night = false

    fun getSeasonId(): String = seasonId

    fun setSeasonId(id: String) {
        if (seasonId == id) return
        seasonId = id
        onChange.dispatch(this)
    }

    fun isNight(): Boolean = night

    fun setNight(value: Boolean) {
        if (night == value) return
        night = value
        onChange.dispatch(this)
    }
}
