/*
 * Application-scoped variant of the callback holder. It registers without a context via its
 * parent, runs every stored callback on notifyObserver, and clears them on onDestroy.
 */
package `in`.belriren.d.lifecyle

import java.util.HashSet

open class DApplicationLifeCycleCallback : DApplicationLifeCycleObserver() {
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
        // Clearing first means the observer holds no callbacks once its application context is
        // dropped.
        mCallbacks.clear()
        super.onDestroy()
    }
}
