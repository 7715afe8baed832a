package `in`.belriren.d

import `in`.belriren.d.component.DApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DForegroundServiceTest {
    @Test
    fun serviceStartsInTheForegroundWithItsNotificationAndStops() {
        val app = RuntimeEnvironment.getApplication()
        DForegroundService.startService(app)
        val started = shadowOf(app).nextStartedService
        assertEquals(DForegroundService::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(DForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(10, shadowOf(service).lastForegroundNotificationId)
        assertEquals(DApplication.CHANNEL_ID_LOW, shadowOf(service).lastForegroundNotification.channelId)

        DForegroundService.stopService(app)
        assertEquals(DForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
