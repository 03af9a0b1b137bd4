/*
 * Holds a style's slot count, which is zero until assigned.
 */
package style

class StyleSettings {
    @JvmField
    var slotCount: Int = 0
}
