package yo.lib.mp.model.weather

/**
 * Plain: the weather of the moment the landscape shows; nothing reads a value from it yet.
 */
class MomentWeather
