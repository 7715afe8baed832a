/*
 * Holds one nullable value and runs every registered no-argument callback each time set stores a
 * new value, and callbacks read the value back through get.
 */
package `in`.belriren.d.observer

import `in`.belriren.d.DThread
import `in`.belriren.d.utilities.DAssert

import java.util.HashSet

open class DObserver<T> {
    private var mData: T? = null
    private val mCallback  = HashSet<() -> Unit>()

    fun addCallback(cb: () -> Unit) {
        // DAssert.verifyElseCrash checks that this callback is not already registered before it is
        // added.
        DAssert.verifyElseCrash(mCallback.contains(cb).not(), "Callback already added")
        mCallback.add(cb)
    }

    fun removeCallback(cb: () -> Unit) {
        mCallback.remove(cb)
    }

    fun set(data: T? = null) {
        mData = data
        DThread.assertUIThread()
        mCallback.forEach {cb ->
            cb()
        }
    }

    fun get(): T? {
        return mData
    }
}
