/*
 * Pins down the character rules table, the shared height thresholds and PointF copying.
 */
package app.landscape.hill

import cat.Cat
import character.*
import cow.Cow
import dog.Dog
import goat.Goat
import horse.Horse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.PointF
import sheep.Sheep

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun rules() {
        @Suppress("UNCHECKED_CAST")
        val rules = WeatherSeasonRules.instance.getRules() as Map<String, CharacterRule>
        // Comparing key lists also checks their order, so the rules must keep this insertion
        // order.
        assertEquals(listOf(Stroller.ID, Birdwatcher.ID, Jogger.ID, Cyclist.ID, DogWalker.ID, Gardener.ID, Postman.ID,
            Painter.ID, Shopper.ID, Skier.ID, MushroomPicker.ID, BerryPicker.ID, Sledder.ID, Villager.ID, KiteFlyer.ID,
            Wanderer.ID, SnowmanBuilder.ID, SnowballPlayer.ID, Swimmer.ID, Picnicker.ID, Traveler.ID, Fisherman.ID,
            Runner.ID, Skater.ID, Hiker.ID, Musician.ID, Cat.ID, Dog.ID, Goat.ID, Horse.ID, Sheep.ID, Cow.ID), rules.keys.toList())
        val winter = listOf(Skier.ID, Sledder.ID, SnowmanBuilder.ID, SnowballPlayer.ID, Skater.ID)
        // The five winter-only rules are exactly those whose seasons are just winter, and
        // isWinterOnly picks the same five in the same order.
        assertEquals(winter, rules.filterValues { it.seasons == listOf("winter") }.keys.toList())
        assertEquals(winter, rules.filterValues { it.isWinterOnly }.keys.toList())
        // Gardener takes every season of SeasonMap except winter.
        assertEquals(listOf("spring", "summer", "autumn", "naked"), rules[Gardener.ID]!!.seasons)
        // The kite flyer is the only rule with a weather filter, and that filter holds only clear.
        assertEquals(mapOf(KiteFlyer.ID to listOf("clear")), rules.filterValues { it.weather != null }.mapValues { it.value.weather })
        assertEquals(10..18, rules[Swimmer.ID]!!.range5)
        // Repeated calls return the same map object, not a rebuilt copy.
        assertSame(rules, WeatherSeasonRules.instance.getRules())
    }

    @Test
    fun thresholdsAreOneSharedArray() {
        // Each call hands back the same array, so a caller who changes it changes it for every
        // other caller.
        assertSame(HeightThresholds.getThresholds(), HeightThresholds.getThresholds())
    }

    @Test
    fun copyFromLeavesPointsIndependent() {
        val p = PointF(1f, 2f)
        val q = PointF()
        // copyFrom copies values: moving p afterwards leaves q at (1, 2), and changing q leaves p
        // at (3, 4).
        q.copyFrom(p)
        p.set(3f, 4f)
        assertEquals("x=1.0, y=2.0", q.toString())
        q.x = 5f
        assertEquals(3f, p.x)
    }
}
