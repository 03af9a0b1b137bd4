/*
 * Defines the key under which sheep appear in the character rules.
 */
package sheep

object Sheep {
    const val ID = "sheep"
}
