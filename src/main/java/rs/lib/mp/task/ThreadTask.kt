/*
 * Moves a task's body off the main thread and brings its ending back. doStart() hands doRun() to
 * the executor and captures any Exception. It then posts done() or errorFinish() to the main
 * looper, so listeners and parent groups hear this finish on the main thread.
 */
package rs.lib.mp.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs doRun() on the given executor, then finishes on the main thread.
 */
abstract class ThreadTask(private val executor: Executor) : Task() {
    abstract fun doRun()

    override fun doStart() {
        // The handler is bound to the main looper whichever thread calls start().
        val main = Handler(Looper.getMainLooper())
        executor.execute {
            var error: Exception? = null
            try {
                doRun()
            } catch (e: Exception) {
                error = e
            }
            // If the task was cancelled in the meantime, Task's finished guard ignores this
            // finish.
            main.post { if (error != null) errorFinish(error) else done() }
        }
    }
}
