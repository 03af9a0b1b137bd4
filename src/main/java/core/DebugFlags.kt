/*
 * Global switches, both off unless set at run time.
 */
package core

object DebugFlags {
    @JvmField
    var isDebug = false

    @JvmField
    var isVerbose = false
}
