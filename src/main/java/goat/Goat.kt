/*
 * Holds one compile-time constant, the fixed string identifier "goat", in a singleton object.
 */
package goat

object Goat {
    const val ID = "goat"
}
