/*
 * Posts notifications through DNotification and reads them back by id from the shadowed
 * NotificationManager. The first test checks the texts, the CHANNEL_ID_LOW channel and the content
 * intent of a plain notification. The second renders a custom notification's RemoteViews into a
 * FrameLayout to read its texts. It then checks that the global disableNotification flag drops an
 * ordinary notification but lets a forced one through.
 */
package `in`.belriren.d

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.DSimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow keeps each posted notification under its id, so the tests read them back with
     * getNotification.
     */
    private val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun notificationIsPostedWithItsTextsOnTheAppChannel() {
        DNotification.showNotification(app, title = "Radio One", subtitle = "Now playing", intent = Intent(app, DSimpleActivity::class.java), noti_id = 7)

        val posted = manager.getNotification(7)
        assertEquals("Radio One", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Now playing", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(DApplication.CHANNEL_ID_LOW, posted.channelId)
        // The channel must also exist on the manager itself, not only be named on the
        // notification.
        assertEquals(DApplication.CHANNEL_ID_LOW, (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(DApplication.CHANNEL_ID_LOW).id)
        // The saved Intent inside the content PendingIntent shows which activity a tap would open.
        assertEquals(DSimpleActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun customNotificationShowsItsTextsAndASwitchedOffSettingHidesNotifications() {
        DNotification.showCustomImageNotification(app, imgUrl = "", title = "Radio Two", subtitle = "Live")
        // The custom notification is looked up under DNotification.REQ_CODE. apply inflates its
        // RemoteViews against a throwaway parent so the TextViews can be read.
        val views = manager.getNotification(DNotification.REQ_CODE).contentView.apply(app, FrameLayout(app))
        assertEquals("Radio Two", views.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Live", views.findViewById<TextView>(R.id.subtitle).text.toString())

        DNotification.disableNotification = true
        // try/finally resets the static flag even if a call throws, so later tests post normally.
        try {
            DNotification.showNotification(app, title = "Hidden", noti_id = 8)
            DNotification.showNotification(app, title = "Forced", noti_id = 9, isForce = true)
        } finally {
            DNotification.disableNotification = false
        }
        // Id 8 was posted while notifications were disabled, so it never reached the manager; id 9
        // did, because isForce gets past the flag.
        assertNull(manager.getNotification(8))
        assertEquals("Forced", manager.getNotification(9).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
