/*
 * Provides one shared background thread, a daemon so it cannot keep the JVM alive; work runs in
 * submission order.
 */
package thread

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object Threads {
    @JvmField
    val background: Executor = Executors.newSingleThreadExecutor { r -> Thread(r, "background").apply { isDaemon = true } }
}
