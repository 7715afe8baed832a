/*
 * Checks the push service under Robolectric against the test backend. A new token must be posted
 * with the platform and the package name. An incoming message must raise a notification only when
 * it carries a notification part. That notification's content intent must open the app's launch
 * activity, with the message's data keys copied as extras and a type extra marking it as a push.
 */
package `in`.peerreview.belriren.google

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import `in`.peerreview.fmradio.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class DFireBaseMessagingServiceTest : AppTest() {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds and creates a fresh service.
     */
    private val service get() = Robolectric.buildService(DFireBaseMessagingService::class.java).create().get()

    @Test
    fun aNewTokenIsRegisteredWithTheBackend() {
        service.onNewToken("token-42")
        // Registration is asynchronous, so the test waits under the backend's lock before reading
        // the stored record.
        assertTrue(waitFor { synchronized(backend) { backend.pushTokens.any { it["token"].asString == "token-42" } } })
        val stored = backend.pushTokens.single { it["token"].asString == "token-42" }
        assertEquals("android", stored["os"].asString)
        assertEquals(context.packageName, stored["app_id"].asString)
    }

    @Test
    fun aMessageWithATitleShowsANotificationThatOpensTheAppWithItsData() {
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // A data-only message shows nothing.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("pane", "music") }))
        assertEquals(0, notifications.allNotifications.size)

        service.onMessageReceived(RemoteMessage(Bundle().apply {
            // These gcm.n entries make up the message's notification part, which the first message
            // lacked.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "New station")
            putString("gcm.n.body", "Radio One is live")
            putString("pane", "music")
            putString("target", "st1")
        }))
        val shown = notifications.allNotifications.single()
        assertEquals("New station", shown.extras.getString(Notification.EXTRA_TITLE))
        // The body is read from the big text extra, so the notification is expected in expanded
        // text style.
        assertEquals("Radio One is live", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        val intent = shadowOf(shown.contentIntent).savedIntent
        assertEquals(context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component, intent.component)
        assertEquals("music", intent.getStringExtra("pane"))
        assertEquals("st1", intent.getStringExtra("target"))
        assertEquals("PUSH_NOTIFICATION", intent.getStringExtra("type"))
    }
}
