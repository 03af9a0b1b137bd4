/*
 * Guards the hooks: finish() runs doFinish() at most once, and tick() stops calling doTick() after
 * it; start() has no such guard.
 */
package rs.lib.mp.gl.actor

/**
 * Drives an actor: start(), then tick(delta) every frame until finish().
 */
open class ActorScript(val actor: Actor) {
    var isFinished = false
        private set

    fun start() {
        doStart()
    }

    fun tick(delta: Long) {
        if (!isFinished) doTick(delta)
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        doFinish()
    }

    protected open fun doStart() {
    }

    protected open fun doTick(delta: Long) {
    }

    protected open fun doFinish() {
    }
}
