package `in`.belriren.d.observer

import `in`.belriren.d.DThread

import java.util.ArrayList
import java.util.HashSet

/**
 * Most recent element is at index 0; size never stays above max after add.
 */
class DObserverLRUFixedSize<K>(max: Int = 10) : ArrayList<K>(){
    private val mMaxSize = max
    private val mCallback : HashSet<() -> Unit> = HashSet()

    override fun removeAt(index: Int): K = super.removeAt(index)

    fun addCallback(cb: () -> Unit) {
        mCallback.add(cb)
    }

    fun removeCallback(cb: () -> Unit) {
        mCallback.remove(cb)
    }

    fun notifyObserver() {
        DThread.assertUIThread()
        mCallback.forEach {cb ->
            cb()
        }
    }

    override fun add(element: K): Boolean {
        DThread.isUIThread()
        // Uses super.remove so moving an existing element to the front does not notify twice.
        super.remove(element)
        super.add(0, element)
        // Insertion can exceed the cap by one at most, so dropping the last element keeps size at
        // mMaxSize; with max 10, the eleventh add evicts the oldest.
        if(size > mMaxSize) {
            super.remove(get(size-1))
        }
        notifyObserver()
        return true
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
