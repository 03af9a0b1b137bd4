/*
 * Opens app assets through the Android AssetManager, a new stream per call that the caller must
 * close.
 */
package platform

import java.io.InputStream
import v4.Platform

/**
 * An asset of the app, by its path under the assets folder.
 */
class PathResourceLocator(val path: String) : ResourceLocator {
    override fun open(): InputStream = Platform.getInstance().getContext().assets.open(path)

    override fun toString(): String = "path=$path"
}
