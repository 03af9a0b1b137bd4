/*
 * GlTask's empty doStart() leaves the task unfinished after start(), so whoever does the GL work
 * must end it.
 */
package rs.lib.mp.task

/**
 * Work done on the GL thread: finishes when done() is called.
 */
class GlTask : Task() {
    override fun doStart() {
    }
}
