/*
 * Checks under Robolectric how often a DCounter lets a call through. With a skip of two it passes
 * every other call, starting with the first call, and with a skip of zero it never passes.
 */
package `in`.belriren.d.views

import `in`.belriren.d.WidgetsTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DCounterTest {
    @Test
    fun passesOnceEverySkipCallsAndNeverWithSkipZero() {
        val everySecond = DCounter(2)
        assertEquals(listOf(true, false, true, false), List(4) { everySecond.shouldPass() })
        assertEquals(false, DCounter(0).shouldPass())
    }
}
