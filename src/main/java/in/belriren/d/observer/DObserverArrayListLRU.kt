/*
 * Keeps a list with the most recently added element first and moves an element that is already
 * present to the front instead of duplicating it, passing each added or removed element to the
 * callbacks.
 */
package `in`.belriren.d.observer

import `in`.belriren.d.DThread

import java.util.ArrayList
import java.util.HashSet

class DObserverArrayListLRU<T> : ArrayList<T>() {
    private val mCallback: HashSet<(T) -> Unit> = HashSet()

    override fun removeAt(index: Int): T = super.removeAt(index)

    fun addCallback(cb: (T) -> Unit) {
        mCallback.add(cb)
    }

    fun removeCallback(cb: (T) -> Unit) {
        mCallback.remove(cb)
    }

    fun notify(data: T) {
        DThread.assertUIThread()
        mCallback.forEach {cb ->
            cb(data)
        }
    }

    /**
     * Re-adding an element that is already present notifies twice, once through remove and once
     * here, so add(c) on [a, b, c] gives [c, a, b].
     */
    override fun add(element: T): Boolean {
        remove(element)
        super.add(0, element)
        notify(element)
        return true
    }

    /**
     * The last element of the collection ends up at index 0.
     */
    override fun addAll(elements: Collection<T>): Boolean {
        elements.forEach {
            add(it)
        }
        return true
    }

    override fun remove(element: T): Boolean {
        val isSuccess = super.remove(element)
        if(isSuccess) {
            notify(element)
        }
        return isSuccess
    }
}
