/*
 * Counts paired track and untrack calls for each instance. Every instance adds itself to a shared
 * companion list when it is built, and is never removed. The companion validate checks each
 * counter, and any count that is not zero is reported through DAssert.
 */
package `in`.belriren.d.utilities

import `in`.belriren.d.DLog

import java.util.concurrent.atomic.AtomicInteger

class DCountMatcher {
    private val count = AtomicInteger()

    companion object {
        private val mTrackerList = ArrayList<DCountMatcher>()

        fun validate() {
            mTrackerList.forEach {
                it.validate()
            }
        }
    }

    init {
        mTrackerList.add(this)
    }

    fun track() {
        DLog.trace()
        count.incrementAndGet()
    }

    fun untrack() {
        DLog.trace()
        count.decrementAndGet()
    }

    fun validate() {
        DLog.trace()
        DAssert.verifyElseCrash(count.get() == 0, "DCountMatcher Validation failed")
    }
}
