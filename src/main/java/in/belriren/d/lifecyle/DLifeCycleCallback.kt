/*
 * Callback set that crashes through DAssert on misuse. Adding a callback twice or removing one
 * that is absent fails, and assertNoCallbackLeaks fails if any remain.
 */
package `in`.belriren.d.lifecyle

import `in`.belriren.d.utilities.DAssert

import java.util.HashSet

open class DLifeCycleCallback {
    private val mCallback = HashSet<() -> Unit>()

    fun addCallback(cb: () -> Unit) {
        // The check runs before add, so a duplicate is reported instead of being silently ignored
        // by the set.
        DAssert.verifyElseCrash(!mCallback.contains(cb), "Callback already added")
        mCallback.add(cb)
    }

    fun removeCallback(cb: () -> Unit) {
        DAssert.verifyElseCrash(mCallback.contains(cb), "Callback not exist")
        mCallback.remove(cb)
    }

    fun notifyCallbacks() {
        for (task in mCallback) {
            task()
        }
    }

    /**
     * Passes only when every added callback has been removed. A single leftover entry makes size 1
     * and triggers the crash.
     */
    fun assertNoCallbackLeaks(){
        DAssert.verifyElseCrash(mCallback.size == 0, "")
    }
}
