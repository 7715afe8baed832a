/*
 * Stores an announcement text and a deep link in the app config's GK strings. It then checks that
 * a new announcement view shows the text and that a click routes the link to the hosting
 * activity's handleIntent.
 */
package `in`.belriren.d.views

import `in`.belriren.d.DGK
import `in`.belriren.d.WidgetsTestApplication
import android.os.Looper
import android.view.View
import `in`.belriren.d.component.DApplication
import `in`.belriren.d.component.DSimpleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Records the pane and target its intents name. */
class DeepLinkTestActivity : DSimpleActivity() {
    /**
     * Stays null until an intent is handled, so the final check also proves that the click reached
     * this activity.
     */
    var opened: Pair<String, String>? = null
    override fun handleIntent(pane: String, target: String) {
        opened = pane to target
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = WidgetsTestApplication::class)
class DAnnouncementTextViewTest {
    @Test
    fun showsTheAnnouncementAndItsClickOpensTheDeepLink() {
        val activity = Robolectric.buildActivity(DeepLinkTestActivity::class.java).setup().get()
        // Both values are set before the view is built, because the test expects the view to read
        // them when it is constructed.
        DApplication.mDAppConfig.setGkString(activity, DGK.GK_ANNOUNCEMENT, "New stations added")
        DApplication.mDAppConfig.setGkString(activity, DGK.GK_ANNOUNCEMENT_DL, "radio://search?id=42")

        val announcement = DAnnouncementTextView(activity, null)
        assertEquals(View.VISIBLE, announcement.visibility)
        assertEquals("New stations added", announcement.text.toString())

        announcement.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("search" to "42", activity.opened)
    }
}
