/*
 * Holds the id string used for the cat.
 */
package cat

object Cat {
    const val ID = "cat"
}
