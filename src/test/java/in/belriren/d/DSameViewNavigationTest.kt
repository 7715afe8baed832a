/*
 * Drives the pane navigation of TestNavActivity, whose panes record each call they receive as text
 * in a calls list. Navigating shows the target pane and hides the one before it, and back returns
 * to the previous pane. After the stack is cleared, the next back is reported to the activity as
 * true. handleIntent reads a pane extra: some names start store or share activities instead of
 * changing panes, and pane names match without regard to case.
 */
package `in`.belriren.d

import android.content.Intent
import android.view.View
import `in`.belriren.d.component.ScreensTestApplication
import `in`.belriren.d.component.TestNavActivity
import `in`.belriren.d.component.idleMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreensTestApplication::class)
class DSameViewNavigationTest {
    private val activity = Robolectric.buildActivity(TestNavActivity::class.java).setup().get()
    private val nav = activity.navigation!!

    @Test
    fun navigateWithArgument_thenBack_thenClearStack() {
        nav.navigate("Second", anyArg = "station-7")
        // Each navigation is followed by idleMain, so the pane switch has run before the panes'
        // call logs are read.
        idleMain(500)
        // anyArg is passed through to the shown pane and appears at the end of the show call it
        // records.
        assertEquals("show true false station-7", activity.second.calls.last())
        assertEquals(View.VISIBLE, activity.second.visibility)
        assertEquals(View.GONE, activity.home.visibility)
        assertEquals("hide", activity.home.calls.last())

        nav.onBackPressed()
        idleMain(500)
        assertEquals("hide", activity.second.calls.last())
        assertEquals(View.VISIBLE, activity.home.visibility)
        assertEquals("back false", activity.calls.last())

        // Upper-case SECOND reaches the same pane as Second, because names are compared without
        // case.
        nav.navigate("SECOND")
        idleMain(500)
        nav.navigate("HOME", shouldClearStack = true)
        idleMain(500)
        assertEquals(View.VISIBLE, activity.home.visibility)
        nav.onBackPressed()
        // After HOME with shouldClearStack there is nothing to go back to, so back is passed to
        // the activity as true. No idle is needed, because the call is recorded at once.
        assertEquals("back true", activity.calls.last())
    }

    @Test
    fun handleIntent_specialPanesStartTheStore() {
        nav.handleIntent(Intent().putExtra("pane", "open_playstore"))
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)

        nav.handleIntent(Intent().putExtra("pane", "market"))
        assertEquals("market://search?q=pub:Belriren", shadowOf(activity).nextStartedActivity.dataString)

        nav.handleIntent(Intent().putExtra("pane", "fbpage"))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
        // None of these three panes changes the current pane, which stays home.
        assertEquals("home", nav.getCurrentPane())
    }

    @Test
    fun handleIntent_paneNamedInUpperCase_opensThePane() {
        // The target extra reaches the opened pane, which records it.
        nav.handleIntent(Intent().putExtra("pane", "SECOND").putExtra("target", "t1"))
        idleMain(500)
        assertEquals("target t1", activity.second.calls.last())
        assertEquals("second", nav.getCurrentPane())
    }
}
