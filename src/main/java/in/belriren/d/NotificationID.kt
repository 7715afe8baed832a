/*
 * Each read of id returns the next value of one atomic counter: 1, 2, 3 and so on.
 */
package `in`.belriren.d

import java.util.concurrent.atomic.AtomicInteger

object NotificationID {
    private val counter = AtomicInteger(0)
    val id: Int
        get() = counter.incrementAndGet()
}
