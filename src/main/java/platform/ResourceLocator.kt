/*
 * A single-method interface, so a lambda can serve as a locator.
 */
package platform

import java.io.InputStream

/**
 * Where a resource is read from; each open() gives a new stream.
 */
fun interface ResourceLocator {
    fun open(): InputStream
}
