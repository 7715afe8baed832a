/*
 * Checks that DForegroundService.startService issues an intent for the service. The service built
 * from that intent goes foreground with notification id 10 on DApplication.CHANNEL_ID_LOW, and
 * stopService targets it. A second test repeats the start with SDK_INT forced below Oreo.
 */
package `in`.belriren.d

import `in`.belriren.d.component.DApplication
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DForegroundServiceTest {
    @Test
    fun serviceStartsInTheForegroundWithItsNotificationAndStops() {
        val app = RuntimeEnvironment.getApplication()
        DForegroundService.startService(app)
        val started = shadowOf(app).nextStartedService
        assertEquals(DForegroundService::class.java.name, started.component!!.className)

        // create and startCommand run the service as the system would, after which its last
        // foreground notification is read.
        val service = Robolectric.buildService(DForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(10, shadowOf(service).lastForegroundNotificationId)
        assertEquals(DApplication.CHANNEL_ID_LOW, shadowOf(service).lastForegroundNotification.channelId)

        DForegroundService.stopService(app)
        assertEquals(DForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun beforeOreoTheServiceIsStartedPlainly() {
        val app = RuntimeEnvironment.getApplication()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static shared by every test in the run, so it is restored in finally even
        // if startService throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            DForegroundService.startService(app)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertEquals(DForegroundService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }
}
