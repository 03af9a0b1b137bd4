/*
 * One object per character, each holding only its id string. The ids are snake_case forms of the
 * object names, so code can refer to a character by its ID constant instead of repeating the
 * literal.
 */
package character

object BerryPicker { const val ID = "berry_picker" }
object Birdwatcher { const val ID = "birdwatcher" }
object Cyclist { const val ID = "cyclist" }
object DogWalker { const val ID = "dog_walker" }
object Fisherman { const val ID = "fisherman" }
object Gardener { const val ID = "gardener" }
object Hiker { const val ID = "hiker" }
object Jogger { const val ID = "jogger" }
object KiteFlyer { const val ID = "kite_flyer" }
object MushroomPicker { const val ID = "mushroom_picker" }
object Musician { const val ID = "musician" }
object Painter { const val ID = "painter" }
object Picnicker { const val ID = "picnicker" }
object Postman { const val ID = "postman" }
object Runner { const val ID = "runner" }
object Shopper { const val ID = "shopper" }
object Skater { const val ID = "skater" }
object Skier { const val ID = "skier" }
object Sledder { const val ID = "sledder" }
object SnowballPlayer { const val ID = "snowball_player" }
object SnowmanBuilder { const val ID = "snowman_builder" }
object Stroller { const val ID = "stroller" }
object Swimmer { const val ID = "swimmer" }
object Traveler { const val ID = "traveler" }
/**
 * Same value as VillageScene.VILLAGER.
 */
object Villager { const val ID = "villager" }
object Wanderer { const val ID = "wanderer" }
