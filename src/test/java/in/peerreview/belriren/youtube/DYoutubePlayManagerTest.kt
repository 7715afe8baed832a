/*
 * Runs the library's player screens and records, in one list, every payload that
 * DYoutubePlayManager hands to its UI callbacks. The callback is registered before the screen
 * starts, so the loading state is caught. It is removed after each test, because it is registered
 * on the manager itself and not on a screen. The tests cover a YouTube link, which loads and
 * reports play and pause; any other link, which reports an error; a fixed player set up before any
 * video; and the fixed player's list, where a tapped row becomes the title.
 */
package `in`.peerreview.belriren.youtube

import android.app.Activity
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.youtube.player.YouTubePlayerView
import `in`.peerreview.belriren.google.R
import `in`.peerreview.belriren.youtube.DYoutubePlayManager.CallbackPayload
import `in`.peerreview.belriren.youtube.DYoutubePlayManager.UIState
import `in`.peerreview.fmradio.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** The library's simple player screen, reporting through the manager's callbacks. */
class DYoutubePlayManagerTest : AppTest() {
    private val states = ArrayList<CallbackPayload>()
    /**
     * Kept in a field so the same function object can be removed later; a new lambda would not
     * match it.
     */
    private val record: (CallbackPayload) -> Unit = { states.add(it) }

    @After
    fun stopRecording() = DYoutubePlayManager.removeUiCallback(record)

    private fun open(url: String): DYouTubeSimplePlayerActivity {
        val caller = launch(Activity::class.java)
        DYouTubeSimplePlayerActivity.startYoutubePlay(caller, arrayListOf(DYouTubeFixedPlayer.YoutubeItem("entry1", url, "First video", "")))
        DYoutubePlayManager.addUiCallback(record)
        return next(caller, DYouTubeSimplePlayerActivity::class.java)
    }

    @Test
    fun theListsVideoIsLoadedAndItsPlayAndPauseReported() {
        val activity = open("https://www.youtube.com/watch?v=dQw4w9WgXcQ")
        assertEquals("First video", activity.findViewById<TextView>(R.id.title_view).text.toString())
        val player = activity.findViewById<YouTubePlayerView>(R.id.google_youtube_player_view)
        // The test player shows the video id and its state as text in its first child, which is
        // how the loaded video is checked.
        assertEquals("dQw4w9WgXcQ\nplaying", (player.getChildAt(0) as TextView).text.toString())
        // distinct collapses repeated reports, so the check is that loading came first, then play,
        // and no other state was reported.
        assertEquals(listOf(UIState.LOADING, UIState.PLAY), states.map { it.state }.distinct())
        assertTrue(states.all { it.id == "entry1" })

        states.clear()
        // Pausing through the manager and resuming with the screen's button must each report, in
        // that order.
        DYoutubePlayManager.togglePlayPause()
        idle()
        activity.findViewById<ImageButton>(R.id.play_video_btn).performClick()
        idle()
        assertEquals(listOf(UIState.PAUSE, UIState.PLAY), states.map { it.state })
    }

    @Test
    fun aLinkThatIsNoVideoIsReportedAsAnError() {
        open("https://example.com/clip.mp4")
        assertTrue(states.isNotEmpty())
        // Every report, not only the last, must carry the entry id, the error state and the
        // reason.
        assertTrue(states.all { it == CallbackPayload("entry1", UIState.ERROR, "NOT_PLAYABLE") })
    }

    @Test
    fun aPlayerSetUpBeforeAnyVideoWaitsWithoutAnError() {
        // a fresh process: no video asked for yet
        DYoutubePlayManager::class.java.getDeclaredField("mVideoId").apply { isAccessible = true }.set(null, null)
        val caller = launch(Activity::class.java)
        DYouTubeFixedPlayer.startYoutubePlay(caller, arrayListOf(DYouTubeFixedPlayer.YoutubeItem("a", "https://www.youtube.com/watch?v=aaaaaaaaaaa", "First video", "")))
        next(caller, DYouTubeFixedPlayer::class.java)
        // ShadowLog holds every log of this test, so any message naming this guard fails it.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("verifyProceedElseCrash") })
    }

    @Test
    fun theFixedPlayerListsTheItemsAndATappedRowBecomesTheTitle() {
        val caller = launch(Activity::class.java)
        val items = arrayListOf(
            DYouTubeFixedPlayer.YoutubeItem("a", "https://www.youtube.com/watch?v=aaaaaaaaaaa", "First video", "", "News"),
            DYouTubeFixedPlayer.YoutubeItem("b", "https://www.youtube.com/watch?v=bbbbbbbbbbb", "Second video", "", "Music"))
        DYouTubeFixedPlayer.startYoutubePlay(caller, items)
        val activity = next(caller, DYouTubeFixedPlayer::class.java)
        val title = activity.findViewById<TextView>(R.id.title_view)
        assertEquals("First video", title.text.toString())
        val rows = activity.findViewById<RecyclerView>(R.id.app_snippet_rv_rv)
        // Row 1 is the second item, and its second text line shows that item's fifth value.
        assertEquals("Music", rows.getChildAt(1).findViewById<TextView>(R.id.text2).text.toString())
        rows.getChildAt(1).performClick()
        assertEquals("Second video", title.text.toString())
    }
}
