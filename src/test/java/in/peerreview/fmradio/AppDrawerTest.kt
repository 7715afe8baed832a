/*
 * Drives the main screen's navigation drawer after a full boot: the sleep timer sheet, the
 * first-run tour, search and the language picker. Drawer items are fired through the menu's
 * performIdentifierAction, as a tap would fire them, and the looper is idled after each. The timer
 * checks move the main looper's clock forward instead of waiting.
 */
package `in`.peerreview.fmradio

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import `in`.belriren.d.DLocaleHelper
import `in`.peerreview.fmradio.activity.MainActivity
import `in`.peerreview.fmradio.subview.DSleepTimer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

class AppDrawerTest : AppTest() {

    private fun drawer(main: MainActivity, item: Int) {
        main.findViewById<NavigationView>(R.id.app_pane_navigation).menu.performIdentifierAction(item, 0)
        idle()
    }

    /**
     * The tour is found by its pager view among dialogs still showing, so dismissed dialogs don't
     * count.
     */
    private fun ftuxShown() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.app_snippper_ftux_vp) != null }

    @Test
    fun theSleepTimerStartsResetsStopsAndEndsTheApp() {
        val main = boot()
        drawer(main, R.id.nav_timer)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.btn_min_10).performClick()
        assertEquals(main.getString(R.string.timer_started), ShadowToast.getTextOfLatestToast())
        // A 10-minute timer after 61 s reads 08:59, because 600 − 61 = 539 s, shown as minutes and
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("08:59", sheet.findViewById<TextView>(R.id.cur_value).text)
        // Reset starts again from 10 minutes, so one second later the sheet shows 09:59.
        sheet.findViewById<View>(R.id.reset_timer).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("09:59", sheet.findViewById<TextView>(R.id.cur_value).text)
        sheet.findViewById<View>(R.id.stop_timer).performClick()
        assertEquals(main.getString(R.string.timer_stopped), ShadowToast.getTextOfLatestToast())
        assertFalse(DSleepTimer.getState())

        // Restarted and left for its full 10 minutes, the timer ends by killing the app's process
        // and reports stopped.
        sheet.findViewById<View>(R.id.btn_min_10).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertFalse(DSleepTimer.getState())
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun theTourShowsOncePerVersionAndTheDrawerOpensSearch() {
        val first = boot()
        assertTrue(ftuxShown())
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        drawer(first, R.id.nav_search)
        assertEquals("search", first.navigation!!.getCurrentPane())

        // A second boot in the same version must not show the tour again.
        val splash = launch(`in`.peerreview.fmradio.activity.AppPaneSplashActivity::class.java)
        next(splash, MainActivity::class.java)
        assertFalse(ftuxShown())
    }

    @Test
    fun choosingALanguageFromTheDrawerRestartsInIt() {
        val main = boot()
        val controller = controllerOf(main)
        drawer(main, R.id.lang)
        val grid = ShadowDialog.getLatestDialog().findViewById<View>(R.id.grid).findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
        // The language grid fills asynchronously, so the test waits for rows before picking HINDI.
        waitFor { grid.childCount > 0 }
        (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.first { it.text.toString() == "HINDI" }.performClick()
        idle()
        assertEquals("hi", DLocaleHelper.locale)
        // Choosing a language recreates the activity. The controller now holds the new instance,
        // which must be in Hindi and on home.
        val restarted = controller.get() as MainActivity
        assertTrue(restarted !== main)
        assertEquals("hi", restarted.resources.configuration.locales[0].language)
        assertEquals("home", restarted.navigation!!.getCurrentPane())
    }
}
