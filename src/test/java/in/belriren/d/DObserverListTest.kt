/*
 * Checks that DObserverList keeps a single copy of a callback registered twice, notifies it once,
 * stops notifying it after removal, and counts its stored items apart from its callbacks.
 */
package `in`.belriren.d

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DObserverListTest {
    @Test
    fun notifyReachesEachRegisteredCallbackOnce() {
        val list = DObserverList<String>()
        val seen = ArrayList<String>()
        val cb: (String) -> Unit = { seen.add(it) }
        list.addCallback(cb)
        // The same lambda instance is added twice; "rock" being seen only once shows the duplicate
        // was ignored.
        list.addCallback(cb)
        list.add("rock")

        list.notify("rock")
        list.removeCallback(cb)
        list.notify("jazz")

        assertEquals(listOf("rock"), seen)
        assertEquals(1, list.size)
    }
}
