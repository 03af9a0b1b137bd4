/*
 * Base lifecycle for units of work. start() runs the init and start hooks once. Every way of
 * ending (done, errorFinish, cancel) goes through done(), which runs doFinish, then the single
 * finish callback, then the parent group's check, in that order. A finished flag turns later
 * endings into no-ops. dispose() is separate from this and may come before or after finishing.
 */
package rs.lib.mp.task

/**
 * A unit of work. start() runs doInit(), then doStart(); the default doStart() finishes at once,
 * and a task that finishes later overrides it and calls done() (or errorFinish()) when it is through.
 */
open class Task {
    /**
     * Receives the finish event after doFinish() has run and before the parent group is told.
     */
    interface FinishListener {
        fun onFinish(e: TaskFinishEvent)
    }

    /**
     * Holds one listener only; assigning a new one replaces the earlier one.
     */
    @JvmField
    var onFinishCallback: FinishListener? = null

    /**
     * TaskGroup.add sets this and remove clears it; done() notifies it last.
     */
    internal var parent: TaskGroup? = null

    private var name: String? = null
    private var started = false
    private var finished = false
    private var cancelled = false
    private var disposed = false
    private var error: Exception? = null

    fun start() {
        if (started) return
        started = true
        // An exception from either hook finishes the task through errorFinish with that error,
        // instead of propagating out of start().
        try {
            doInit()
            // doInit() may already have finished the task, for example through errorFinish; in
            // that case doStart() is skipped.
            if (!finished) doStart()
        } catch (e: Exception) {
            errorFinish(e)
        }
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
        done()
    }

    protected open fun doFinish(e: TaskFinishEvent) {
    }

    protected open fun doCancel() {
    }

    protected open fun doDispose() {
    }

    fun done() {
        // Repeated calls, and calls after errorFinish or cancel, return here, so listeners hear
        // only one finish.
        if (finished) return
        finished = true
        val e = TaskFinishEvent(this)
        doFinish(e)
        onFinishCallback?.onFinish(e)
        parent?.onChildFinish()
    }

    fun errorFinish(e: Exception) {
        // The first error wins; an error arriving after the finish is dropped.
        if (finished) return
        error = e
        done()
    }

    fun cancel() {
        if (finished) return
        // The flag is set before doCancel(), so isSuccess() is false even when doCancel itself
        // causes the finish.
        cancelled = true
        doCancel()
        done()
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        doDispose()
    }

    fun isStarted(): Boolean = started

    fun isFinished(): Boolean = finished

    fun isCancelled(): Boolean = cancelled

    /**
     * For example, a cancelled task, or one ended by errorFinish, is finished but not successful.
     */
    fun isSuccess(): Boolean = finished && !cancelled && error == null

    fun isDisposed(): Boolean = disposed

    fun getError(): Exception? = error

    fun getName(): String? = name

    fun setName(name: String?) {
        this.name = name
    }

    override fun toString(): String = name ?: super.toString()
}

class TaskFinishEvent(val task: Task)
