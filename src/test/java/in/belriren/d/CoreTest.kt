/*
 * Exercises the library's core helpers under Robolectric: storage write and read, one-time
 * preference checks, observers, the pending executor, locale saving, lifecycle observers and local
 * broadcasts. Storage calls run on a joined background thread through onBackground. Anything that
 * answers on the main looper is drained with idleUntil or an explicit idle before the test
 * asserts.
 */
package `in`.belriren.d

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import `in`.belriren.d.component.DSimpleActivity
import `in`.belriren.d.lifecyle.DActivityLifeCycleObserver
import `in`.belriren.d.observer.DObserver
import `in`.belriren.d.observer.DObserverLRUFixedSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs block on a new thread and waits for it, so the call happens off the test thread yet the
     * result is ready on return.
     */
    private fun <T> onBackground(block: () -> T): T {
        var result: T? = null
        thread { result = block() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Drains the main looper every 10 ms until done holds or 5 s pass. On timeout it just returns,
     * and the following assertion fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun storageWritesAndReadsBack() {
        onBackground { DApplicationStorage.write("core_test_list", arrayListOf("a", "b"), immediate = true) }
        assertEquals(listOf("a", "b"), onBackground { DApplicationStorage.read<List<String>>("core_test_list") })

        var async: Any? = null
        // The async read answers on the main looper, hence the polling.
        DApplicationStorage.readAsync("core_test_list") { async = it }
        idleUntil { async != null }
        assertEquals(listOf("a", "b"), async)

        // Even without immediate, the next read returns the overwritten value.
        onBackground { DApplicationStorage.write("core_test_list", arrayListOf("c")) }
        assertEquals(listOf("c"), onBackground { DApplicationStorage.read<List<String>>("core_test_list") })
    }

    @Test
    fun onlyOneTimePerVersionPassesOnce() {
        assertTrue(DPreferences.shouldPassOnlyOneTimePerVersion(context, "CORE_TEST"))
        assertFalse(DPreferences.shouldPassOnlyOneTimePerVersion(context, "CORE_TEST"))
        // An app update passes it once more.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode += 1
        assertTrue(DPreferences.shouldPassOnlyOneTimePerVersion(context, "CORE_TEST"))
        // A separate key: the plain one-time check still passes once.
        assertTrue(DPreferences.shouldPassOnlyOneTime(context, "CORE_TEST"))
        // checkValueOrSet answers false while the value is not yet stored, and stores it. Once the
        // stored value matches, it answers true.
        assertFalse(DPreferences.checkValueOrSet(context, "CORE_VALUE", "1"))
        assertTrue(DPreferences.checkValueOrSet(context, "CORE_VALUE", "1"))
    }

    @Test
    fun observersNotify() {
        val observer = DObserver<String>()
        var seen: String? = null
        // The callback runs synchronously inside set, so seen is filled without idling.
        observer.addCallback { seen = observer.get() }
        observer.set("on")
        assertEquals("on", seen)

        val recent = DObserverLRUFixedSize<Int>(2)
        var calls = 0
        recent.addCallback { calls++ }
        // With limit 2 and newest first: 1 gives [1], 2 gives [2, 1], re-adding 1 gives [1, 2],
        // and 3 gives [3, 1] with 2 dropped. Each of the four adds fires the callback, the repeat
        // included.
        recent.add(1); recent.add(2); recent.add(1); recent.add(3)
        assertEquals(listOf(3, 1), recent)
        assertEquals(4, calls)
    }

    @Test
    fun pendingExecutorMergesConcurrentLoadsOfOneKey() {
        var actions = 0
        // Two requests for one key made while the first is pending share a single run of this
        // action.
        val executor = DPendingExecutor<String> { key, _, successUI, _, _, _, _ ->
            actions++
            successUI("value of $key")
        }
        val results = ArrayList<String>()
        executor.getAsync("k") { results.add(it) }
        executor.getAsync("k") { results.add(it) }
        idleUntil { results.size == 2 }
        assertEquals(listOf("value of k", "value of k"), results)
        assertEquals(1, actions)

        // Once the key has loaded, it is answered synchronously without running the action again.
        executor.getAsync("k") { results.add(it) }
        assertEquals(3, results.size)
        assertEquals(1, actions)
    }

    @Test
    fun localeIsSavedAndApplied() {
        val app = context
        with(DLocaleHelper) {
            val localized = app.setLocale("hi")
            assertEquals("hi", localized?.resources?.configuration?.locales?.get(0)?.language)
        }
        assertTrue(DLocaleHelper.hasLocalSet(context))
        // A saved locale wins over the default passed to onAttach.
        val attached = DLocaleHelper.onAttach(context, "en")
        assertEquals("hi", attached?.resources?.configuration?.locales?.get(0)?.language)
    }

    @Test
    fun lifecycleEventsReachObservers() {
        val events = ArrayList<String>()
        val controller = Robolectric.buildActivity(DSimpleActivity::class.java).create()
        // The observer is registered after create, so only later events reach it. start and stop
        // are not overridden and leave no entry.
        object : DActivityLifeCycleObserver(controller.get()) {
            override fun onResume() { events.add("resume") }
            override fun onPause() { events.add("pause") }
            override fun onDestroy() { events.add("destroy"); super.onDestroy() }
        }
        controller.start().resume().pause().stop().destroy()
        assertEquals(listOf("resume", "pause", "destroy"), events)
    }

    @Test
    fun broadcastReachesItsReceiver() {
        var cmd = -1
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                cmd = intent.getIntExtra("CMD", -1)
            }
        }
        DLocalBroadcast.registerLocalReceiver(receiver)
        DLocalBroadcast.sendCMDLocalBroadcast(7)
        // Local broadcasts are delivered through the main looper, so the receiver only runs after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, cmd)
        DLocalBroadcast.unregisterLocalReceiver(receiver)
    }
}
