/*
 * Sends the system user-present broadcast and checks that DBroadcastReceiver maps it to its own
 * event and passes it to the static onOsEvent listener.
 */
package `in`.belriren.d.component

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DBroadcastReceiverTest {
    @Test
    fun userPresent_reachesTheListener() {
        val events = arrayListOf<DBroadcastReceiver.Event>()
        DBroadcastReceiver.onOsEvent = { events.add(it) }

        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idleMain()

        assertEquals(listOf(DBroadcastReceiver.Event.ACTION_USER_PRESENT), events)
        // The listener is static, so it is cleared to stop later tests in the same process from
        // adding to this list.
        DBroadcastReceiver.onOsEvent = null
    }
}
