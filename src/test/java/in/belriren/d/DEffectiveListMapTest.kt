/*
 * Tests DEffectiveListMap's ordering, size limit, change listeners, and save-and-load round trip.
 * Inserts run on a separate joined thread, and listener calls arrive once the main looper is
 * idled.
 */
package `in`.belriren.d

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DEffectiveListMapTest {
    private fun onAppThread(block: () -> Unit) = Thread(block).apply { start(); join() }

    @Test
    fun keepsOrderAndLimitAndTellsListeners() {
        val map = DEffectiveListMap<IdEntry>(2)
        var modified = 0
        map.onListModified.add { modified++ }

        // Limit 2 keeps a and b and drops c. The whole batch fires the listener once.
        onAppThread { map.insertAll(listOf(IdEntry("a"), IdEntry("b"), IdEntry("c"))) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a", "b"), map.getIdList())
        assertEquals(1, modified)

        map.insertAtFront(IdEntry("c"))
        assertEquals(listOf("c", "a"), map.getIdList())
        // A duplicate insert returns false and fires nothing, so modified stays at the single
        // extra count from insertAtFront.
        assertFalse(map.insert(IdEntry("a")))
        assertEquals(2, modified)

        assertFalse(map.insert(IdEntry("d")))
        val newer = IdEntry("a")
        // Moves a back to the front and stores the new object under its id.
        map.insertAtFront(newer)
        assertEquals(listOf("a", "c"), map.getIdList())
        assertSame(newer, map["a"])
    }

    @Test
    fun savedListIsLoadedBack() {
        val map = DEffectiveListMap<IdEntry>()
        onAppThread {
            map.insertAll(listOf(IdEntry("x"), IdEntry("y")))
            map.save("recent")
        }
        DApplicationStorage.flash()
        shadowOf(Looper.getMainLooper()).idle()

        val loaded = DEffectiveListMap<IdEntry>()
        // Loading is retried every 20 ms, up to 100 times, until the saved list shows up.
        repeat(100) {
            if (loaded.size() == 0) { Thread.sleep(20); onAppThread { loaded.load("recent") } }
        }
        assertEquals(listOf("x", "y"), loaded.getIdList())
    }
}
