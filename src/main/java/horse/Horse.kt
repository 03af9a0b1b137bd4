/*
 * Holds one compile-time constant, the fixed string identifier "horse", in a singleton object.
 */
package horse

object Horse {
    const val ID = "horse"
}
