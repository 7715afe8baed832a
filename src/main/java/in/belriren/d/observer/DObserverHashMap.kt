/*
 * Extends HashMap so that put, putAll and remove each run every registered no-argument callback
 * after the map changes; callbacks are kept in a set, so registering the same one twice has no
 * extra effect.
 */
package `in`.belriren.d.observer

import `in`.belriren.d.DThread

import java.util.HashMap
import java.util.HashSet

class DObserverHashMap<K, V> : HashMap<K, V>() {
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

    override fun put(key: K, value: V): V? {
        DThread.isUIThread()
        val previous = super.put(key, value)
        notifyObserver()
        return previous
    }

    override fun putAll(from: Map<out K, V>) {
        DThread.isUIThread()
        super.putAll(from)
        notifyObserver()
    }

    /**
     * Callbacks run even when the key was absent and nothing was removed.
     */
    override fun remove(key: K): V? {
        DThread.isUIThread()
        val removed = super.remove(key)
        notifyObserver()
        return removed
    }
}
