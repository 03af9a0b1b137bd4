/*
 * Holds the id string used for the dog.
 */
package dog

object Dog {
    const val ID = "dog"
}
