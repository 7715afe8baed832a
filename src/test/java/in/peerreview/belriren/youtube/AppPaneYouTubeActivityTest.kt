/*
 * Opens the app's YouTube pane the way the app does: Utils.shouldHandleYoutube starts it from a
 * plain caller activity, using a station fetched through the radio entry cache. The tests check
 * the title and the play/pause icon as the button is tapped. They check the error toast and the
 * play icon when the entry's URL is not a YouTube link. They also check that every opening raises
 * the station's success count on the backend once the screen closes.
 */
package `in`.peerreview.belriren.youtube

import android.app.Activity
import android.widget.ImageButton
import android.widget.TextView
import `in`.peerreview.fmradio.AppHost
import `in`.peerreview.fmradio.AppTest
import `in`.peerreview.fmradio.FMRadioApplication
import `in`.peerreview.fmradio.NetworkManager
import `in`.peerreview.fmradio.R
import `in`.peerreview.fmradio.subview.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The app's YouTube screen, opened as the app opens a YouTube entry. */
class AppPaneYouTubeActivityTest : AppTest() {

    private fun open(entry: NetworkManager.RadioEntry): AppPaneYouTubeActivity {
        val caller = launch(Activity::class.java)
        // The helper must claim the entry, and claiming it also starts the pane that next() then
        // picks up.
        assertTrue(Utils.shouldHandleYoutube(caller, entry))
        return next(caller, AppPaneYouTubeActivity::class.java)
    }

    /**
     * The drawable's source resource tells which icon is showing, so the player state is read from
     * the button alone.
     */
    private fun icon(activity: Activity) =
        shadowOf(activity.findViewById<ImageButton>(R.id.player_btn_play_pause).drawable).createdFromResId

    private fun station(id: String): NetworkManager.RadioEntry {
        var entry: NetworkManager.RadioEntry? = null
        // The cache answers asynchronously. If the wait times out, the entry stays null and the !!
        // fails the test.
        FMRadioApplication.mNetworkManager.mRadioEntryCache.getAsync(id) { entry = it }
        waitFor { entry != null }
        return entry!!
    }

    @Test
    fun aYouTubeEntryOpensPlaysItsVideoAndTogglesPlayPause() {
        val activity = open(station("y01"))
        assertEquals("Devotional Live", activity.findViewById<TextView>(R.id.radio_name).text.toString())
        // Playing: the button offers pause.
        assertEquals(R.drawable.ic_pause_24, icon(activity))
        activity.findViewById<ImageButton>(R.id.player_btn_play_pause).performClick()
        idle()
        assertEquals(R.drawable.ic_play_24, icon(activity))
        activity.findViewById<ImageButton>(R.id.player_btn_play_pause).performClick()
        idle()
        assertEquals(R.drawable.ic_pause_24, icon(activity))
    }

    @Test
    fun aVideoThatCantPlayShowsTheErrorAndOffersPlay() {
        // Changing the backend record before the first fetch makes the pane receive a link that is
        // not a YouTube link.
        backend.station("y01")!!.addProperty("url", "https://example.com/clip.mp4")
        val activity = open(station("y01"))
        assertEquals(activity.getString(R.string.play_error_update_app), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play_24, icon(activity))
    }

    @Test
    fun eachOpeningReportsItsPlayToTheBackend() {
        // Read under lock from the backend's own record, so it reflects what the app has reported.
        fun successes() = synchronized(backend) { backend.station("y01")!!["count_success"].asInt }
        repeat(2) {
            // Each pass reads the count first, so two passes show a rise for each opening rather
            // than one overall.
            val before = successes()
            val caller = launch(Activity::class.java)
            Utils.shouldHandleYoutube(caller, station("y01"))
            // Closing the screen pauses the app, which sends the counters.
            AppHost.launchNext(caller, AppPaneYouTubeActivity::class.java).also { idle() }.pause().stop().destroy()
            assertTrue(waitFor { successes() > before })
        }
    }
}
