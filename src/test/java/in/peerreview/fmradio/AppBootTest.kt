/*
 * Follows the app's start from the splash screen to the main screen against the test backend. The
 * first run asks for a language once and then loads the active stations; a later start goes
 * straight to main without the dialog. The tests also cover the launch record's session id, which
 * later timing records must carry; booting from stored channels after the backend stops; and the
 * error dialog shown when no active station exists, which must appear again on the next start even
 * with one station cached.
 */
package `in`.peerreview.fmradio

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import `in`.peerreview.fmradio.activity.AppPaneSplashActivity
import `in`.peerreview.fmradio.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AppBootTest : AppTest() {

    private fun bootError(): AlertDialog? {
        // long enough for a request that an earlier test left in flight to time out
        AppHost.idleUntil({ (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }, rounds = 500)
        // Returns null if no alert appeared in time, which the callers' !! turns into a failure.
        return ShadowDialog.getLatestDialog() as? AlertDialog
    }

    @Test
    fun asksTheLanguageOnceAndBootsIntoMainWithTheServersChannels() {
        val splash = launch(AppPaneSplashActivity::class.java)
        // The first start shows the language dialog before anything else. Closing it lets the boot
        // go on to main.
        val language = ShadowDialog.getLatestDialog()
        assertTrue(language.isShowing)
        language.findViewById<View>(R.id.close).performClick()
        val main = next(splash, MainActivity::class.java)
        // the server's active stations in the app's languages (english, hindi, india)
        assertEquals(10, manager.mRadioGroupEntryCache.getCache("")!!.entry.size)
        assertEquals("Sky FM Hindi", main.findViewById<TextView>(R.id.radio_name).text)

        // The dialog count is taken before the second start, so an unchanged count shows that no
        // language prompt appeared.
        val dialogs = ShadowDialog.getShownDialogs().size
        val again = launch(AppPaneSplashActivity::class.java)
        // The second start hands off on its own, so the test waits until a started activity exists
        // before reading it.
        waitFor { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theLaunchGetsASessionThatTheItemsRecordedLaterCarry() {
        // Pausing main sends the records queued so far. The session comes from the first launch
        // record.
        controllerOf(boot()).pause()
        val session = synchronized(backend) { backend.analytics.first { it.get("type").asString == "launch" }.get("session").asString }
        // Waited for because timing records can arrive after the launch record.
        assertTrue(waitFor { synchronized(backend) { backend.analytics.any { it.get("type").asString == "timeit" && it.get("session").asString == session } } })
    }

    @Test
    fun bootsFromTheStoredChannelsWhenTheServerIsGone() {
        boot()
        // The idle rounds give the app time to store the channels before the backend is stopped.
        idle(20)
        AppHost.stop(backend)
        // the next start: a new process with nothing in memory
        FMRadioApplication.mNetworkManager = NetworkManager(RuntimeEnvironment.getApplication())
        val splash = launch(AppPaneSplashActivity::class.java)
        next(splash, MainActivity::class.java)
        // The same ten channels come back from storage as the live server gave.
        assertEquals(10, manager.mRadioGroupEntryCache.getCache("")!!.entry.size)
    }

    @Test
    fun showsTheErrorDialogWhenNoChannelCanBeHad() {
        // With every station inactive the server offers none, so the boot must end in the error
        // dialog.
        backend.stations.forEach { it.addProperty("status", "inactive") }
        val splash = launch(AppPaneSplashActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close).performClick()
        val error = bootError()!!
        assertEquals(splash.getString(R.string.not_able_to_load_any_channel), error.findViewById<TextView>(android.R.id.message)!!.text)
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The error dialog's OK finishes the splash screen.
        assertTrue(splash.isFinishing)

        // a station looked up on its own stays cached, and the next boot still reports the failure
        manager.mRadioEntryCache.getAsync("r01") {}
        assertTrue(waitFor { manager.mRadioEntryCache.containsKey("r01") })
        AppHost.stop(backend)
        val again = launch(AppPaneSplashActivity::class.java)
        val second = bootError()!!
        // A new dialog object shows the error was raised afresh, and no activity was started past
        // the splash.
        assertTrue(second !== error && second.isShowing)
        assertEquals(null, shadowOf(again).peekNextStartedActivity())
    }
}
