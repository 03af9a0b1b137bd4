/*
 * Returns the raw half-float bits; for example, 1.0f becomes 0x3C00 and 2.0f becomes 0x4000.
 */
package util

import android.util.Half

/**
 * Packs a float into 16 bits as an IEEE 754 half float.
 */
object FloatCodec {
    @JvmStatic
    fun encode(value: Float): Short = Half.toHalf(value)
}
