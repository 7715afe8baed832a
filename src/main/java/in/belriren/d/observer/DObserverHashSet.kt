/*
 * Extends HashSet so that add, remove and clear each run every registered no-argument callback
 * after the change, and the callback set collapses duplicate registrations.
 */
package `in`.belriren.d.observer

import `in`.belriren.d.DThread

import java.util.HashSet

class DObserverHashSet<K> : HashSet<K>() {
    private val mCallback: HashSet<() -> Unit> = HashSet()

    fun addCallback(cb: () -> Unit) {
        mCallback.add(cb)
    }

    fun removeCallback(cb: () -> Unit) {
        mCallback.remove(cb)
    }

    fun notifyObserver() {
        DThread.assertUIThread()
        mCallback.forEach { cb ->
            cb()
        }
    }

    /**
     * Callbacks run even when the element was already present and status is false.
     */
    override fun add(element: K): Boolean {
        DThread.isUIThread()
        val status = super.add(element)
        notifyObserver()
        return status
    }

    override fun clear() {
        DThread.isUIThread()
        super.clear()
        notifyObserver()
    }

    override fun remove(element: K): Boolean {
        DThread.isUIThread()
        val status = super.remove(element)
        notifyObserver()
        return status
    }
}
