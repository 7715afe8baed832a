/*
 * Holds a set of no-argument callbacks on an activity-scoped observer. notifyObserver runs them
 * all. They are dropped when the manager delivers onDestroy for the owning context.
 */
package `in`.belriren.d.lifecyle

import android.content.Context

import java.util.HashSet

open class DActivityLifeCycleCallback(context: Context) : DActivityLifeCycleObserver(context) {
    /**
     * A HashSet keeps one entry for a lambda instance added twice, and its iteration order is not
     * defined.
     */
    private val mCallbacks = HashSet<() -> Unit>()

    fun addCallback(cb: () -> Unit) {
        mCallbacks.add(cb)
    }

    fun removeCallback(cb: () -> Unit) {
        mCallbacks.remove(cb)
    }

    fun notifyObserver() {
        for (task in mCallbacks) {
            task()
        }
    }

    override fun onDestroy() {
        // Cleared before super runs, so nothing can be notified after the context reference is
        // released.
        mCallbacks.clear()
        super.onDestroy()
    }
}
