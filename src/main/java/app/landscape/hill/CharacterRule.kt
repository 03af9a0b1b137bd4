package app.landscape.hill

/**
 * Where a character may appear. Null places no limit; the names not given by WeatherSeasonRules are by position.
 */
class CharacterRule(
    val seasons: List<String>?,
    val weather: List<String>?,
    val temperature: IntRange?,
    val range4: IntRange?,
    val range5: IntRange?,
    val flag6: Boolean,
    val isWinterOnly: Boolean,
    val flag8: Boolean,
    val value9: Int,
    val extra: Any?
)
