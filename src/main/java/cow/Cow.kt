/*
 * Holds the id string used for the cow.
 */
package cow

object Cow {
    const val ID = "cow"
}
