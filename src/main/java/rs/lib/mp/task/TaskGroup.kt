/*
 * Fans a group's start out to its children and collects their finishes: each child's done() calls
 * onChildFinish(), which finishes the group once no child is still running. Children may be added
 * or removed while the group runs, and the group starts late arrivals itself.
 */
package rs.lib.mp.task

/**
 * Runs its children together and finishes when every child has finished, with the first child
 * error as its own error. A child's onFinishCallback runs before the group checks whether it is done.
 */
open class TaskGroup : Task() {
    private val children = ArrayList<Task>()

    fun add(task: Task) {
        children.add(task)
        task.parent = this
        if (isStarted() && !isFinished()) {
            // A child already started, perhaps already finished, only needs the recheck; an
            // unstarted child is started and reports back when it ends.
            if (task.isStarted()) onChildFinish() else task.start()
        }
    }

    fun remove(task: Task) {
        if (!children.remove(task)) return
        task.parent = null
        onChildFinish()
    }

    override fun doStart() {
        // Iterates over a copy because a child that finishes synchronously can run callbacks that
        // add or remove children.
        for (child in children.toList()) {
            if (!child.isStarted()) child.start()
        }
        // Finishes an empty group at once, since no child exists to report.
        onChildFinish()
    }

    override fun doCancel() {
        // Each cancelled child reports back, so the group may finish inside this loop; cancel()'s
        // own done() then returns at once.
        for (child in children.toList()) child.cancel()
    }

    override fun doDispose() {
        for (child in children.toList()) child.dispose()
    }

    internal fun onChildFinish() {
        if (!isStarted() || isFinished() || children.any { !it.isFinished() }) return
        // The chosen error follows the order of the children list, not the order in which children
        // failed.
        val error = children.firstNotNullOfOrNull { it.getError() }
        if (error != null) errorFinish(error) else done()
    }
}

/**
 * The task group under the name the upgrade steps use.
 */
open class CompositeTask : TaskGroup()
